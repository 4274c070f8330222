// Stand-in for the targeted mod's IRecipeRegistration: only the members this project calls or its mixins name.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
