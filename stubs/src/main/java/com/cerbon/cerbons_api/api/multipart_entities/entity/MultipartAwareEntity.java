// Stand-in for the targeted mod's MultipartAwareEntity: only the members this project calls or its mixins name.
package com.cerbon.cerbons_api.api.multipart_entities.entity;

public interface MultipartAwareEntity extends MultipartEntity {
    void onSetPos(double x, double y, double z);
}
