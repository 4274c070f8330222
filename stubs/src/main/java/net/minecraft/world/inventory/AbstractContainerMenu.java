// Stand-in for Minecraft's AbstractContainerMenu: only the members this project calls or its mixins name.
package net.minecraft.world.inventory;

import java.util.ArrayList;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = new NonNullList<>(new ArrayList<>()) {};

    public Slot getSlot(int index) { return slots.get(index); }

    public MenuType<?> getType() { throw new UnsupportedOperationException("Unable to construct this menu by type"); }
}
