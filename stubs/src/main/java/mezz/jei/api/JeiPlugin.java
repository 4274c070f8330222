// Stand-in for the targeted mod's JeiPlugin: only the members this project calls or its mixins name.
package mezz.jei.api;

public @interface JeiPlugin {
}
