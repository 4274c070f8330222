// Stand-in for the targeted mod's MindToMatter: only the members this project calls or its mixins name.
package com.rinko1231.ccb.item.necklace;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class MindToMatter {
    private int tickCounterHTM;

    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        if (wearer == null) {
            return;
        }
        tickCounterHTM++;
        if (tickCounterHTM >= 10) {
            tickCounterHTM = 0;
            refresh(wearer);
        }
    }

    protected void refresh(LivingEntity wearer) {
    }
}
