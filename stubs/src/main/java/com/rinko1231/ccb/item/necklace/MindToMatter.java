// Stand-in for the targeted mod's MindToMatter: only the members this project calls or its mixins name.
package com.rinko1231.ccb.item.necklace;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class MindToMatter {
    private int tickCounterHTM;

    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() == null) {
            return;
        }
        tickCounterHTM++;
        if (tickCounterHTM >= 10) {
            tickCounterHTM = 0;
        }
    }
}
