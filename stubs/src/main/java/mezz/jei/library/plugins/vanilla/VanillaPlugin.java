// Stand-in for the targeted mod's VanillaPlugin: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla;

import mezz.jei.api.registration.IRecipeRegistration;

public class VanillaPlugin {
    public void registerRecipes(IRecipeRegistration registration) {
    }
}
