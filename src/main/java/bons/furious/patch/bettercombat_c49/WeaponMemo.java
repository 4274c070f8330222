package bons.furious.patch.bettercombat_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.component.BetterCombatDataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Behavior of {@code bettercombat_weapon_attributes_memo}: remember the result of Better Combat's weapon attributes lookup per item.
 * <p>
 * Stacks that carry a weapon preset id are never memoized. Every memo is stamped with a generation; {@link #bump()} invalidates all of them.
 * <p>
 * SHADOW mode runs the original on every memo hit too and counts memo-vs-derived mismatches seen while the generation stayed unchanged.
 */
public final class WeaponMemo {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.bettercombatWeaponAttributesMemo", "true"));
	/**
	 * true (-Dbons_and_furious.bettercombatWeaponAttributesMemo.shadow): derive the result on every memo hit too and count mismatches;
	 * the remembered value is still the one returned.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bettercombatWeaponAttributesMemo.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	private static final AtomicInteger GENERATION = new AtomicInteger();
	private static volatile boolean announced;

	private WeaponMemo() {}

	/** Invalidates every memo. */
	public static void bump() {
		GENERATION.incrementAndGet();
	}

	public static int generation() {
		return GENERATION.get();
	}

	/**
	 * The memoizing wrapper around Better Combat's attributes lookup. Stacks with a weapon preset id always go to the original.
	 */
	public static WeaponAttributes attributes(ItemStack stack, Operation<WeaponAttributes> original) {
		// The memo lives on the Item and is shared by all its stacks, so a stack with a preset id,
		// which can differ from its item, is always looked up fresh.
		if (!enabled || stack == null || stack.get(BetterCombatDataComponents.WEAPON_PRESET_ID) != null) {return original.call(stack);}
		Item item = stack.getItem();
		// Every Item is expected to implement WeaponMemoHolder; otherwise this cast throws
		// ClassCastException.
		WeaponMemoHolder holder = (WeaponMemoHolder) item;
		// Read before the original call, so a bump() during the call leaves the stored memo stale
		// instead of marking an old result current.
		int g = GENERATION.get();
		WeaponMemo.Memo m = holder.bons$bcMemo();
		if (m != null && m.generation == g) {
			if (SHADOW) {
				WeaponAttributes fresh = original.call(stack);
				SHADOW_CHECKS.incrementAndGet();
				// Compared by identity. A mismatch counts only if no bump() happened meanwhile,
				// since a different result is expected after a bump.
				if (fresh != m.attributes && GENERATION.get() == g) {
					long n = SHADOW_MISMATCHES.incrementAndGet();
					// Only the first 20 mismatches are logged; the counter keeps counting.
					if (n <= 20) {LOGGER.warn("Bons and Furious: bettercombat_weapon_attributes_memo shadow mismatch #{} for {}: remembered {} vs {}", n, item, m.attributes, fresh);}
				}
			}
			return m.attributes;
		}
		WeaponAttributes a = original.call(stack);
		// A null result is remembered too. Racing threads may each derive and store; the last
		// immutable Memo wins.
		holder.bons$bcSetMemo(new WeaponMemo.Memo(g, a));
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: bettercombat_weapon_attributes_memo applies (Better Combat's weapon attributes are remembered per item){}"
				, SHADOW ? " - shadow verification on" : "");
		}
		return a;
	}

	/** One item's memo slot: the generation it was taken at and the remembered attributes. @see WeaponMemo#attributes @see WeaponMemoHolder */
	public static final class Memo {
		final int generation;
		final WeaponAttributes attributes;
		Memo(int generation, WeaponAttributes attributes) {
			this.generation = generation;
			this.attributes = attributes;
		}
	}
}
