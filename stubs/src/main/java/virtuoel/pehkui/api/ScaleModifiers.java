// Stand-in for the targeted mod's ScaleModifiers: only the members this project calls or its mixins name.
package virtuoel.pehkui.api;

public class ScaleModifiers {
    public static ScaleType base = new ScaleType();

    public static final TypedScaleModifier BASE_MULTIPLIER = new TypedScaleModifier(() -> base);
}
