package bons.furious.patch.vanilla_cooking_recipe_index;

/**
 * The caller under which Cooking for Blockheads' oven has its cooking recipe lookups answered by {@link CookingRecipeIndex}.
 */
public final class CfbOvenIndexCaller {
    /**
     * The switch for this caller is the system property
     * bons_and_furious.cookingforblockheadsOvenResultIndex. Setting it to "false" turns off only
     * this caller.
     */
    public static final CookingRecipeIndex.Caller CALLER = CookingRecipeIndex.caller("cookingforblockheads_oven_result_index",
            "cookingforblockheadsOvenResultIndex",
            "Cooking for Blockheads' oven finds its cooking recipes from the index");

    private CfbOvenIndexCaller() {}
}
