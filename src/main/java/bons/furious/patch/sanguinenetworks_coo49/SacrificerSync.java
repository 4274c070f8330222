package bons.furious.patch.sanguinenetworks_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * sanguinenetworks_sync_dedup and sanguinenetworks_sync_relevant_only.
 *
 * The dedup switch leaves out a Virtual Sacrificer's block entity packet when
 * its state equals the last one it sent. The relevant-only switch also leaves
 * it out when only the energy or the running progress changed.
 */
public final class SacrificerSync {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean dedupEnabled =
		flag("sanguinenetworksSyncDedup");
	public static volatile boolean relevantEnabled =
		flag("sanguinenetworksSyncRelevantOnly");

	/**
	 * Off unless the property reads true in any letter case; note the opposite default from the
	 * two switches above.
	 */
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.sanguinenetworksSyncDedup.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong WOULD_SKIP = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Packets left out by the dedup and by the relevant-only switch. */
	public static long skipped;
	public static long skippedRelevant;

	/** Whether each switch has been announced, indexed as in leftOut. */
	private static final boolean[] ANNOUNCED = new boolean[2];

	private static final MethodHandle PERSISTENT_DATA;

	/** Whether NeoForge's block entity data field could be read. */
	public static final boolean READY;

	static {
		// If the field cannot be read, READY stays false and blockEntityPlain always answers
		// false, so slotsSame never matches and the slot check never leaves a packet out.
		MethodHandle handle = null;
		try {
			Field field = BlockEntity.class.getDeclaredField("customPersistentData");
			field.setAccessible(true);
			// The handle is retyped to (BlockEntity)Object so it matches the exact call-site type
			// used with invokeExact below.
			handle = MethodHandles.lookup().unreflectGetter(field)
				.asType(MethodType.methodType(Object.class, BlockEntity.class));
		} catch (Throwable t) {
			LOGGER.warn("Bons and Furious: the Virtual Sacrificer packet switches are inactive: NeoForge's block entity data field is not readable ({})", t.toString());
		}
		PERSISTENT_DATA = handle;
		READY = handle != null;
	}

	/** A switch is on unless its system property is set to false. */
	private static boolean flag(String camelName) {
		return !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious." + camelName, "true"));
	}

	private SacrificerSync() {
	}

	/**
	 * The state a Virtual Sacrificer last sent to its clients.
	 */
	public static final class Snapshot {
		/**
		 * Null until the first capture; slotsSame returns false then, so the first packet is
		 * always sent.
		 */
		ItemStack[] slots;
		DataComponentMap components;
		/** catalystMult holds the raw bits of the float. */
		int energy, catalystUses, maxCatalystUses, catalystMult;
		int toProduce, progress, maxProgress;
		/** Whether an altar was set, and its position. */
		boolean altar;
		/**
		 * Written only when altar is true; valuesSame reads them only for a non-null altar, so
		 * stale values left here do no harm.
		 */
		int ax, ay, az;
	}

	/**
	 * True when the block entity has neither attachments nor NeoForge
	 * persistent data.
	 */
	public static boolean blockEntityPlain(BlockEntity sacrificer) {
		// Attachments and persistent data are not in the snapshot, so any of them forces a send.
		if (!READY || sacrificer.hasAttachments()) {
			return false;
		}
		try {
			// The (Object) cast keeps the call-site type equal to the handle's; without it
			// invokeExact throws and the catch answers false.
			return (Object) PERSISTENT_DATA.invokeExact(sacrificer) == null;
		} catch (Throwable t) {
			return false;
		}
	}

	/** The tag of a block entity data packet, or null for any other packet. */
	public static CompoundTag tagOf(Packet<?> packet) {
		return packet instanceof ClientboundBlockEntityDataPacket data ? data.getTag() : null;
	}

	/**
	 * Whether the scalar values still match the snapshot. In relevant-only
	 * mode the energy is ignored and the progress only counts by whether it is
	 * zero.
	 */
	public static boolean valuesSame(Snapshot s, boolean relevantOnly, int energy, int catalystUses, int maxCatalystUses,
									 float catalystMult, int toProduce, int progress, int maxProgress, BlockPos altar) {
		if (relevantOnly) {
			// Only crossing zero counts here: progress 3 to 7 matches, while 0 to 1 or 5 to 0 does
			// not.
			if ((s.progress == 0) != (progress == 0)) {
				return false;
			}
		} else if (s.energy != energy || s.progress != progress) {
			return false;
		}
		// The multiplier compares by raw bits, so a NaN matches an earlier NaN and 0.0f differs
		// from -0.0f.
		return s.catalystUses == catalystUses
			&& s.maxCatalystUses == maxCatalystUses
			&& s.catalystMult == Float.floatToRawIntBits(catalystMult)
			&& s.toProduce == toProduce
			&& s.maxProgress == maxProgress
			&& s.altar == (altar != null)
			&& (altar == null || s.ax == altar.getX() && s.ay == altar.getY() && s.az == altar.getZ());
	}

	/**
	 * Whether the slots and the component map still match the snapshot, slot
	 * by slot in order.
	 */
	public static boolean slotsSame(Snapshot s, BlockEntity sacrificer, ItemStackHandler inventory) {
		if (s.slots == null || !blockEntityPlain(sacrificer)) {
			return false;
		}
		DataComponentMap components = sacrificer.components();
		// The map must be the very object captured, and not a patched map, which can change in
		// place behind the same reference.
		if (components != s.components || components instanceof PatchedDataComponentMap) {
			return false;
		}
		int slots = inventory.getSlots();
		if (slots != s.slots.length) {
			return false;
		}
		for (int slot = 0; slot < slots; slot++) {
			// ItemStack.matches compares item, count and components.
			if (!ItemStack.matches(inventory.getStackInSlot(slot), s.slots[slot])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records the state that was sent.
	 */
	public static void capture(Snapshot s, int energy, int catalystUses, int maxCatalystUses,
							   float catalystMult, int toProduce, int progress, int maxProgress,
							   BlockPos altar, BlockEntity sacrificer, ItemStackHandler inventory) {
		int slots = inventory.getSlots();
		// The array is reused when the slot count is unchanged. Each stack is copied because
		// ItemStack is mutable and the handler's stack may be changed in place later.
		ItemStack[] kept = s.slots != null && s.slots.length == slots ? s.slots : new ItemStack[slots];
		for (int slot = 0; slot < slots; slot++) {
			kept[slot] = inventory.getStackInSlot(slot).copy();
		}
		s.slots = kept;
		// Kept by reference; slotsSame compares it by identity.
		s.components = sacrificer.components();
		s.energy = energy;
		s.catalystUses = catalystUses;
		s.maxCatalystUses = maxCatalystUses;
		s.catalystMult = Float.floatToRawIntBits(catalystMult);
		s.toProduce = toProduce;
		s.progress = progress;
		s.maxProgress = maxProgress;
		s.altar = altar != null;
		// With no altar the old coordinates remain; valuesSame ignores them then.
		if (altar != null) {
			s.ax = altar.getX();
			s.ay = altar.getY();
			s.az = altar.getZ();
		}
	}

	/**
	 * Counts a left-out packet: 0 for the dedup switch, 1 for the
	 * relevant-only switch. Announces each switch once.
	 */
	public static void leftOut(int which) {
		// Any value other than 0 counts as relevant-only, but ANNOUNCED has two entries, so which
		// must be 0 or 1.
		if (which == 0) {
			skipped++;
		} else {
			skippedRelevant++;
		}
		if (!ANNOUNCED[which]) {
			ANNOUNCED[which] = true;
			LOGGER.info("Bons and Furious: {} applies (a Virtual Sacrificer sends its block entity packet only when {})",
				which == 0 ? "sanguinenetworks_sync_dedup" : "sanguinenetworks_sync_relevant_only",
				which == 0
					? "its state differs from the last one it sent"
					: "a value other than the energy or the running progress changed");
		}
	}

	/**
	 * Counts a packet the dedup would leave out and checks its tag against the last one sent; only
	 * the first 20 mismatches are logged.
	 */
	public static void shadowCheck(String key, CompoundTag lastSent, CompoundTag tag) {
		SHADOW_CHECKS.incrementAndGet();
		WOULD_SKIP.incrementAndGet();
		if (!same(lastSent, tag)) {
			long seen = SHADOW_MISMATCHES.incrementAndGet();
			if (seen <= 20) {
				LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: a Virtual Sacrificer would have left out a packet whose data differs from the last one it sent", key, seen);
			}
		}
	}

	/**
	 * Structural NBT equality.
	 *
	 * <p>Floats and doubles compare by their raw bits.
	 */
	public static boolean same(Tag a, Tag b) {
		if (a == b) {
			return true;
		}
		// The class check also makes the casts below succeed.
		if (a == null || b == null || a.getId() != b.getId() || a.getClass() != b.getClass()) {
			return false;
		}
		if (a instanceof CompoundTag ca) {
			CompoundTag cb = (CompoundTag) b;
			Set<String> keys = ca.getAllKeys();
			// Equal sizes plus every key of a found in b means the key sets are equal.
			if (keys.size() != cb.getAllKeys().size()) {
				return false;
			}
			for (String key : keys) {
				// A null peer means b lacks the key.
				Tag peer = cb.get(key);
				if (peer == null || !same(ca.get(key), peer)) {
					return false;
				}
			}
			return true;
		}
		if (a instanceof ListTag la) {
			ListTag lb = (ListTag) b;
			// Lists with different element types differ even when both are empty.
			if (la.size() != lb.size() || la.getElementType() != lb.getElementType()) {
				return false;
			}
			for (int i = 0; i < la.size(); i++) {
				if (!same(la.get(i), lb.get(i))) {
					return false;
				}
			}
			return true;
		}
		if (a instanceof FloatTag fa) {
			return Float.floatToRawIntBits(fa.getAsFloat()) == Float.floatToRawIntBits(((FloatTag) b).getAsFloat());
		}
		if (a instanceof DoubleTag da) {
			return Double.doubleToRawLongBits(da.getAsDouble()) == Double.doubleToRawLongBits(((DoubleTag) b).getAsDouble());
		}
		// All other tag types use their own equals.
		return a.equals(b);
	}
}
