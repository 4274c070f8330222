// Stand-in for Minecraft's CompoundContainer: only the members this project calls or its mixins name.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public class CompoundContainer implements Container {
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    @Override
    public int getContainerSize() { return container1.getContainerSize() + container2.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) {
        int first = container1.getContainerSize();
        return slot < first ? container1.getItem(slot) : container2.getItem(slot - first);
    }

    @Override
    public void setChanged() {
        container1.setChanged();
        container2.setChanged();
    }
}
