// Stand-in for the targeted mod's BetterCombatDataComponents: only the members this project calls or its mixins name.
package net.bettercombat.api.component;

import net.minecraft.core.component.DataComponentType;

public class BetterCombatDataComponents {
    public static DataComponentType<String> WEAPON_PRESET_ID;
}
