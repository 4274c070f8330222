// Stand-in for Minecraft's ItemStack: only the members this project calls or its mixins name.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private DataComponentPatch patch;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    /**
     * Empty stacks give null here, not Items.AIR as in Minecraft, so is(Items.AIR) is false for
     * them.
     */
    public Item getItem() { return isEmpty() ? null : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(TagKey<Item> tag) {
        Holder<Item> holder = isEmpty() ? null : item.builtInRegistryHolder();
        return holder != null && holder.is(tag);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.patch = patch;
        c.components.putAll(components);
        return c;
    }

    public DataComponentPatch getComponentsPatch() { return patch; }

    public DataComponentMap getPrototype() { return null; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }

    public <T> T getCapability(ItemCapability<T, Void> capability) { return null; }

    /**
     * Always empty here; Minecraft streams the item's registry tags.
     */
    public Stream<TagKey<Item>> getTags() { return Stream.empty(); }

    /**
     * Always false here and enchant below does nothing; in Minecraft the item decides.
     */
    public boolean isEnchantable() { return false; }

    public boolean hasFoil() { return !isEmpty() && item.isFoil(this); }

    public void enchant(Holder<Enchantment> enchantment, int level) {}

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItem(a, b) && Objects.equals(a.patch, b.patch);
    }
}
