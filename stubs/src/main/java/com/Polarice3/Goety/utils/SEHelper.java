// Stand-in for the targeted mod's SEHelper: only the members this project calls or its mixins name.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.common.capabilities.soulenergy.ISoulEnergy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SEHelper {
    public static ISoulEnergy getCapability(Player player) {
        return null;
    }

    public static boolean isAlly(Player owner, LivingEntity target) {
        return false;
    }
}
