// Stand-in for the targeted mod's IPlatformRecipeHelper: only the members this project calls or its mixins name.
package mezz.jei.common.platform;

public interface IPlatformRecipeHelper {
}
