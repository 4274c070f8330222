// Stand-in for the targeted mod's MultipartEntity: only the members this project calls or its mixins name.
package com.cerbon.cerbons_api.api.multipart_entities.entity;

import net.minecraft.world.phys.AABB;

public interface MultipartEntity {
    AABB getCompoundBoundingBox(AABB bounds);
}
