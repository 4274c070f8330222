// Stand-in for the targeted mod's EffectFactory: only the members this project calls or its mixins name.
package snownee.textanimator.effect;

import java.util.HashSet;
import java.util.Set;

import snownee.textanimator.effect.params.Params;

public class EffectFactory {
    private static final Set<String> TYPES = new HashSet<>();

    public static Set<String> listTypes() {
        return TYPES;
    }

    public static Effect create(String type, Params params) {
        if (!TYPES.contains(type)) throw new IllegalArgumentException("Unknown effect type: " + type);
        return null;
    }
}
