// Stand-in for the targeted mod's NBTProperty: only the members this project calls or its mixins name.
package traben.entity_texture_features.features.property_reading.properties.optifine_properties;

import traben.entity_texture_features.features.state.ETFEntityRenderState;

public class NBTProperty {
    public boolean testEntity(ETFEntityRenderState state, boolean allowCaching) {
        return false;
    }
}
