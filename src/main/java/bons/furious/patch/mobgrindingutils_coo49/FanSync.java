package bons.furious.patch.mobgrindingutils_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mobgrindingutils_fan_sync_dedup: a fan sends its block entity packet only when its state
 * differs from the state captured at the last send.
 *
 * Shadow mode (-Dbons_and_furious.mobgrindingutilsFanSyncDedup.shadow=true) counts the
 * would-be skips and compares the tags, logging the first mismatches.
 */
public final class FanSync {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** JVM escape hatch: -Dbons_and_furious.mobgrindingutilsFanSyncDedup=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mobgrindingutilsFanSyncDedup", "true"));

    /** Shadow mode switch. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.mobgrindingutilsFanSyncDedup.shadow");

    /**
     * Rises on every shadow check, matches included.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong WOULD_SKIP = new AtomicLong();
    /** Shadow checks whose tag differed from the last one sent. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final int REFRESH = 20;

    /** Number of packets left out. */
    public static long skipped;

    private static volatile boolean announced;

    /** Getter for BlockEntity.customPersistentData, or null when the field is not readable. */
    private static final MethodHandle PERSISTENT_DATA;

    /** False when the persistent data field could not be resolved. */
    public static final boolean READY;

    static {
        MethodHandle pd = null;
        try {
            // This field is looked up by name. If it is not present, the static block leaves the
            // dedup inactive.
            Field f = BlockEntity.class.getDeclaredField("customPersistentData");
            f.setAccessible(true);
            // Adapted to (BlockEntity)Object so the invokeExact below, which passes a BlockEntity
            // and compares the result to null, matches this type exactly.
            pd = MethodHandles.lookup().unreflectGetter(f)
                    .asType(MethodType.methodType(Object.class, BlockEntity.class));
        } catch (Throwable t) {
            // Without the field the dedup stays inactive.
            LOGGER.warn("Bons and Furious: mobgrindingutils_fan_sync_dedup is inactive: "
                    + "NeoForge's block entity data field is not readable ({})", t.toString());
        }
        PERSISTENT_DATA = pd;
        // When false, blockEntityPlain always answers false, so no packet is ever skipped.
        READY = (pd != null);
    }

    private FanSync() {}

    /**
     * The fan state at the last send: the show flag, the six float fields as raw bits, and
     * each inventory slot's item, count and component patch (null item for an empty slot).
     */
    public static final class Snapshot {
        boolean show;
        /**
         * These fields hold the raw int bits of the floats, not the float values.
         */
        int x, y, z, xn, yn, zn;
        int size;
        /**
         * Zero-length arrays with size 0 mean a fresh snapshot fails the size check against any
         * non-empty inventory.
         */
        Item[] items = new Item[0];
        int[] counts = new int[0];
        DataComponentPatch[] patches = new DataComponentPatch[0];
    }

    /** True when the block entity has no attachments and no custom persistent data. */
    public static boolean blockEntityPlain(BlockEntity be) {
        // Attachments or persistent data would travel in the packet but are not part of the
        // snapshot, so such a block entity is never treated as plain.
        if (!READY || be.hasAttachments()) return false;
        try {
            return PERSISTENT_DATA.invokeExact(be) == null;
        } catch (Throwable t) {
            return false;
        }
    }

    public static CompoundTag tagOf(ClientboundBlockEntityDataPacket packet) {
        return packet == null ? null : packet.getTag();
    }

    /** Whether the given state equals the snapshot taken at the last send. */
    public static boolean unchanged(Snapshot s, boolean show,
                                    float x, float y, float z,
                                    float xn, float yn, float zn, Container inv) {
        // Raw bits, so a sign flip on zero counts as a change and a NaN with the same bits counts
        // as unchanged.
        if (s.show != show
                || s.x != Float.floatToRawIntBits(x) || s.y != Float.floatToRawIntBits(y) || s.z != Float.floatToRawIntBits(z)
                || s.xn != Float.floatToRawIntBits(xn) || s.yn != Float.floatToRawIntBits(yn) || s.zn != Float.floatToRawIntBits(zn)) {
            return false;
        }
        int n = inv.getContainerSize();
        // Matching the size also keeps the snapshot arrays in bounds for the loop below.
        if (n != s.size) return false;
        for (int i = 0; i < n; i++) {
            // The item is compared by identity, the count by value and the component patch with
            // equals. For empty stacks only their emptiness is compared.
            ItemStack st = inv.getItem(i);
            Item kept = s.items[i];
            if (st.isEmpty()) {
                if (kept != null) return false;
            } else if (kept != st.getItem() || s.counts[i] != st.getCount()
                    || !s.patches[i].equals(st.getComponentsPatch())) {
                return false;
            }
        }
        return true;
    }

    public static void capture(Snapshot s, boolean show,
                               float x, float y, float z,
                               float xn, float yn, float zn, Container inv) {
        int n = inv.getContainerSize();
        // Arrays are reused while the size holds. The count of an empty slot keeps its old value,
        // which unchanged never reads because it checks emptiness first.
        if (s.items.length != n) {
            s.items = new Item[n];
            s.counts = new int[n];
            s.patches = new DataComponentPatch[n];
        }
        for (int i = 0; i < n; i++) {
            ItemStack st = inv.getItem(i);
            if (st.isEmpty()) {
                s.items[i] = null;
                s.patches[i] = null;
            } else {
                s.items[i] = st.getItem();
                s.counts[i] = st.getCount();
                s.patches[i] = st.getComponentsPatch();
            }
        }
        s.size = n;
        s.show = show;
        s.x = Float.floatToRawIntBits(x);
        s.y = Float.floatToRawIntBits(y);
        s.z = Float.floatToRawIntBits(z);
        s.xn = Float.floatToRawIntBits(xn);
        s.yn = Float.floatToRawIntBits(yn);
        s.zn = Float.floatToRawIntBits(zn);
    }

    /** Counts a left-out packet and announces the patch once. */
    public static void leftOut() {
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mobgrindingutils_fan_sync_dedup applies (a fan sends its "
                    + "block entity packet only when its state differs from the last one it sent)");
        }
    }

    /** Counts a would-be skip and records a mismatch when the tags differ. */
    public static void shadowCheck(CompoundTag lastSent, CompoundTag tag) {
        // Both counters rise together on every call. Mismatches are counted separately below.
        SHADOW_CHECKS.incrementAndGet();
        WOULD_SKIP.incrementAndGet();
        if (!same(lastSent, tag)) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first mismatches are logged; the counter keeps the rest.
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: mobgrindingutils_fan_sync_dedup shadow mismatch "
                        + "#{}: a fan would have left out a packet whose data differs from the last one "
                        + "it sent", m);
            }
        }
    }

    /**
     * Deep tag comparison: compounds by key set and values, lists element by element,
     * floats and doubles by raw bits, everything else by equals().
     */
    public static boolean same(Tag first, Tag second) {
        // This also covers both arguments being null.
        if (first == second) return true;
        // Matching classes here guarantee that the casts below cannot fail.
        if (first == null || second == null || first.getId() != second.getId()
                || first.getClass() != second.getClass()) return false;
        if (first instanceof CompoundTag ca) {
            CompoundTag cb = (CompoundTag) second;
            Set<String> keys = ca.getAllKeys();
            // Equal key counts plus every key of the first being found in the second with the same
            // value means the key sets are equal. A key missing from the second makes vb null,
            // which compares as different.
            if (keys.size() != cb.getAllKeys().size()) return false;
            for (String k : keys) {
                Tag va = ca.get(k), vb = cb.get(k);
                if (va == null || !same(va, vb)) return false;
            }
            return true;
        }
        if (first instanceof ListTag la) {
            ListTag lb = (ListTag) second;
            // Comparing element types makes two empty lists of different types unequal.
            if (la.size() != lb.size() || la.getElementType() != lb.getElementType()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!same(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        // Raw bits, so NaN matches only the identical NaN and 0.0 differs from -0.0.
        if (first instanceof FloatTag fa) {
            return Float.floatToRawIntBits(fa.getAsFloat()) == Float.floatToRawIntBits(((FloatTag) second).getAsFloat());
        }
        if (first instanceof DoubleTag da) {
            return Double.doubleToRawLongBits(da.getAsDouble()) == Double.doubleToRawLongBits(((DoubleTag) second).getAsDouble());
        }
        return first.equals(second);
    }
}
