// Stand-in for Minecraft's ModelPart: only the members this project calls or its mixins name.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

public final class ModelPart {
    public static int walks;
    public float x;
    public float y;
    public float z;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    /**
     * Zeroes only x, y and z; Minecraft restores offsets, rotations and scale from the part's
     * initial pose.
     */
    public void resetPose() {
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
    }

    public Stream<ModelPart> getAllParts() {
        walks++;
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }
}
