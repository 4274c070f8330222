// Stand-in for the targeted mod's SoulExtractionRecipe: only the members this project calls or its mixins name.
package com.blakebr0.mysticalagriculture.crafting.recipe;

public class SoulExtractionRecipe {
}
