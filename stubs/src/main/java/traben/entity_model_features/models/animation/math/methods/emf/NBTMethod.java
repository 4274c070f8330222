// Stand-in for the targeted mod's NBTMethod: only the members this project calls or its mixins name.
package traben.entity_model_features.models.animation.math.methods.emf;

import java.util.function.Predicate;

import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

public class NBTMethod {
    private final Predicate<ETFEntityRenderState> test;

    public NBTMethod(NBTProperty property) {
        test = state -> property.testEntity(state, false);
    }

    public static boolean nbtMethodStatic(NBTProperty property, ETFEntityRenderState state) {
        return property.testEntity(state, false);
    }
}
