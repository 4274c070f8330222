// Stand-in for the targeted mod's PerkInstance: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.api.perk;

public class PerkInstance {
}
