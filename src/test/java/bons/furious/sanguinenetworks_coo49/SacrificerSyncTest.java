package bons.furious.sanguinenetworks_coo49;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;
import java.lang.reflect.Field;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

/** The sacrificer's private state is reached by reflection, as its tick or inventory would change it. */
class SacrificerSyncTest {
    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Object owner, Class<?> type, String name, int value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(owner, value);
    }

    @Test
    void unchangedStateSendsNoPacket() throws ReflectiveOperationException {
        SacrificerSync.relevantEnabled = false;
        try {
            VSBlockEntity sacrificer = new VSBlockEntity(null, BlockPos.ZERO, null);
            assertNotNull(sacrificer.getUpdatePacket());
            assertNull(sacrificer.getUpdatePacket());
            ((ItemStackHandler) field(sacrificer, VSBlockEntity.class, "itemHandler")).setStackInSlot(0, new ItemStack(new Item(), 1));
            assertNotNull(sacrificer.getUpdatePacket());
        } finally {
            SacrificerSync.relevantEnabled = true;
        }
    }

    @Test
    void onlyRelevantChangesSendAPacket() throws ReflectiveOperationException {
        VSBlockEntity sacrificer = new VSBlockEntity(null, BlockPos.ZERO, null);
        assertNotNull(sacrificer.getUpdatePacket());
        Object energy = field(sacrificer, VSBlockEntity.class, "energyStorage");
        set(energy, energy.getClass(), "energy", 500);
        assertNull(sacrificer.getUpdatePacket());
        set(sacrificer, VSBlockEntity.class, "progress", 5);
        assertNotNull(sacrificer.getUpdatePacket());

        SacrificerSync.dedupEnabled = false;
        SacrificerSync.relevantEnabled = false;
        try {
            assertNotNull(sacrificer.getUpdatePacket());
            assertNotNull(sacrificer.getUpdatePacket());
        } finally {
            SacrificerSync.dedupEnabled = true;
            SacrificerSync.relevantEnabled = true;
        }
    }
}
