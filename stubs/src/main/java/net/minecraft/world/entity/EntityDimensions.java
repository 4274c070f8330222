// Stand-in for Minecraft's EntityDimensions: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    public AABB makeBoundingBox(Vec3 pos) {
        double h = width / 2.0F;
        return new AABB(pos.x - h, pos.y, pos.z - h, pos.x + h, pos.y + height, pos.z + h);
    }
}
