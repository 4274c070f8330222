// Stand-in for the targeted mod's PityLootContext: only the members this project calls or its mixins name.
package net.sweenus.simplyswords.loot;

public class PityLootContext {
}
