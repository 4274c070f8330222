// Stand-in for Minecraft's HierarchicalModel: only the members this project calls or its mixins name.
package net.minecraft.client.model;

import java.util.Optional;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    public abstract ModelPart root();

    public Optional<ModelPart> getAnyDescendantWithName(String name) {
        if (name.equals("root")) {
            return Optional.of(root());
        }
        return root().getAllParts().filter(part -> part.hasChild(name)).findFirst().map(part -> part.getChild(name));
    }
}
