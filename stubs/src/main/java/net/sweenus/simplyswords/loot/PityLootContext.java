// Stand-in for the targeted mod's PityLootContext: only the members this project calls or its mixins name.
package net.sweenus.simplyswords.loot;

import java.util.Deque;

import net.minecraft.world.item.ItemStack;

public class PityLootContext {
    private static final ThreadLocal<Deque<ItemStack>> PENDING = new ThreadLocal<>();

    public static ItemStack take() {
        Deque<ItemStack> pending = PENDING.get();
        if (pending == null) return ItemStack.EMPTY;
        if (pending.isEmpty()) {
            PENDING.remove();
            return ItemStack.EMPTY;
        }
        ItemStack next = pending.poll();
        if (pending.isEmpty()) PENDING.remove();
        return next;
    }
}
