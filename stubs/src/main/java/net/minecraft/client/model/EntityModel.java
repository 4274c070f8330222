// Stand-in for Minecraft's EntityModel: only the members this project calls or its mixins name.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
}
