// Stand-in for NeoForge's ICustomIngredient: only the members this project calls or its mixins name.
package net.neoforged.neoforge.common.crafting;

public interface ICustomIngredient {
}
