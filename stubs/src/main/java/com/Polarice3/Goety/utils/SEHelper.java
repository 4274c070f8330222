// Stand-in for the targeted mod's SEHelper: only the members this project calls or its mixins name.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.common.capabilities.soulenergy.ISoulEnergy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;

public class SEHelper {
    private static final AttachmentType<ISoulEnergy> SOUL_ENERGY = null;

    public static ISoulEnergy getCapability(Player player) {
        return player.getData(SOUL_ENERGY);
    }

    public static boolean isAlly(Player owner, LivingEntity target) {
        ISoulEnergy se = getCapability(owner);
        return se.allyList().contains(target.getUUID()) || se.allyTypeList().contains(target.getType());
    }
}
