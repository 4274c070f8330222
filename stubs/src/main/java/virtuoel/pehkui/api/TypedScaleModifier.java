// Stand-in for the targeted mod's TypedScaleModifier: only the members this project calls or its mixins name.
package virtuoel.pehkui.api;

import java.util.function.Supplier;

public class TypedScaleModifier {
    private final Supplier<ScaleType> typeGetter;

    public TypedScaleModifier(Supplier<ScaleType> typeGetter) {
        this.typeGetter = typeGetter;
    }

    public ScaleType getType() {
        return typeGetter.get();
    }
}
