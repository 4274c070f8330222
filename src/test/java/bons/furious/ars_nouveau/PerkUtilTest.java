/*
 * Checks that PerkUtil.getPerksFromLiving walks a wearer's armor slots in order and gathers the
 * perks of each item that implements IPerkProvider into one list, skipping items that do not.
 * PerkArmor is a minimal provider that returns one fixed holder for any stack.
 */
package bons.furious.ars_nouveau;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hollingsworth.arsnouveau.api.perk.IPerkProvider;
import com.hollingsworth.arsnouveau.api.perk.PerkInstance;
import com.hollingsworth.arsnouveau.api.util.PerkUtil;
import com.hollingsworth.arsnouveau.common.items.data.ArmorPerkHolder;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class PerkUtilTest {
    static final class PerkArmor extends Item implements IPerkProvider {
        final ArmorPerkHolder holder;

        /**
         * The holder is built once from the given perks, in their given order.
         */
        PerkArmor(PerkInstance... perks) { holder = new ArmorPerkHolder(List.of(perks)); }

        @Override
        public ArmorPerkHolder getPerkHolder(ItemStack stack) { return holder; }
    }

    @Test
    void perksOfEveryArmorSlotInSlotOrder() {
        PerkInstance a = new PerkInstance(), b = new PerkInstance(), c = new PerkInstance();
        // The middle slot holds a plain Item with no perks, so the expected a, b, c shows that it
        // is skipped and that slot order is kept.
        List<ItemStack> armor = List.of(new ItemStack(new PerkArmor(a, b), 1), new ItemStack(new Item(), 1), new ItemStack(new PerkArmor(c), 1));
        LivingEntity wearer = new LivingEntity() {
            @Override
            public Iterable<ItemStack> getArmorSlots() { return armor; }
        };
        assertEquals(List.of(a, b, c), PerkUtil.getPerksFromLiving(wearer));
    }
}
