// Stand-in for the targeted mod's Eureka: only the members this project calls or its mixins name.
package com.rinko1231.ccb.item.charm;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class Eureka {
    private int tickCounter;

    public void curioTick(SlotContext slotContext, ItemStack stack) {
        tickCounter++;
        if (tickCounter >= 20) {
            tickCounter = 0;
            refresh(slotContext.entity());
        }
    }

    protected void refresh(LivingEntity wearer) {
    }
}
