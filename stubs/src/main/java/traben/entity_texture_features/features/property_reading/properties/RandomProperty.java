// Stand-in for the targeted mod's RandomProperty: only the members this project calls or its mixins name.
package traben.entity_texture_features.features.property_reading.properties;

public abstract class RandomProperty {
    public static class RandomPropertyException extends Exception {
        public RandomPropertyException(String reason) {
            super(reason);
        }
    }
}
