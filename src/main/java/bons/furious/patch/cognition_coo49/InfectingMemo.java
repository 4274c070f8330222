/*
 * Remembers, per recipe manager and per block, the answer of the wrapped infecting-recipe lookup,
 * so a repeated lookup for the same block returns the stored state without calling through. Each
 * memo is tied to a token reached through two method handles found by class name. Once that token
 * stops being current, the memo is rebuilt empty. Answers are kept only while every infecting
 * recipe is exactly InfectingRecipe, and shadow mode still calls through and compares the two
 * answers.
 */
package bons.furious.patch.cognition_coo49;

import com.cyanogen.cognition.recipe.InfectingRecipe;
import com.cyanogen.cognition.registries.RegisterRecipes;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class InfectingMemo {

	/**
	 * On unless the property is "false" in any letter case; a missing property counts as on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cognitionInfectingRecipeMemo", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.cognitionInfectingRecipeMemo.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/**
	 * Shadow-mode calls return before either count is touched.
	 */
	public static long hits;
	public static long misses;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static final String TOKEN = "bons.furious.patch.vanilla_cooking_recipe_index.RecipeGenerationToken";
	private static final MethodHandle TOKEN_OF;
	private static final MethodHandle STILL_CURRENT;
	/**
	 * Stored in place of a null answer, because a null from the map means the block has no entry
	 * yet.
	 */
	private static final Object NONE = new Object();

	private static final class Memo {
		final Object token;
		final boolean plain;
		final Map<Block, Object> answers = new IdentityHashMap<>();

		Memo(Object token, boolean plain) {
			this.token = token;
			this.plain = plain;
		}
	}

	/**
	 * Weak keys let an otherwise unreferenced manager drop out together with its memo; every read
	 * and write of this map happens while holding its own lock.
	 */
	private static final Map<RecipeManager, Memo> MEMOS = new WeakHashMap<>();

	private static volatile boolean announced;

	static {
		MethodHandle tok = null;
		MethodHandle cur = null;
		try {
			// Loaded without initialization; if the class or either method is missing, the warning
			// is logged and the handle that was not found stays null.
			Class<?> c = Class.forName(TOKEN, false, InfectingMemo.class.getClassLoader());
			MethodHandles.Lookup l = MethodHandles.lookup();
			tok = l.findStatic(c, "tokenOf", MethodType.methodType(Object.class, RecipeManager.class));
			cur = l.findStatic(c, "stillCurrent",
					MethodType.methodType(boolean.class, RecipeManager.class, Object.class));
		} catch (Throwable t) {
			LOGGER.warn("Bons and Furious: cognition_infecting_recipe_memo cannot reach the recipe generation token ({}); infecting recipe lookups run as shipped", t.toString());
		}
		TOKEN_OF = tok;
		STILL_CURRENT = cur;
	}

	private InfectingMemo() {
	}

	private static Object tokenOf(RecipeManager m) {
		try {
			return TOKEN_OF == null ? null : (Object) TOKEN_OF.invokeExact(m);
		} catch (Throwable t) {
			return null;
		}
	}

	private static boolean current(RecipeManager m, Object token) {
		try {
			return STILL_CURRENT != null && token != null && (boolean) STILL_CURRENT.invokeExact(m, token);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * True only when each holder is non-null and its value's class is exactly InfectingRecipe, so
	 * a subclass turns caching off; an empty list gives true and any throw gives false.
	 */
	private static boolean plain(RecipeManager m) {
		try {
			for (RecipeHolder<InfectingRecipe> h : (List<RecipeHolder<InfectingRecipe>>) (List) m.getAllRecipesFor((RecipeType) RegisterRecipes.INFECTING_TYPE.get())) {
				if (h == null)
					return false;
				Object r = h.value();
				if (r == null || r.getClass() != InfectingRecipe.class)
					return false;
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static BlockState infected(Level level, BlockState state, Operation<BlockState> original) {
		if (!enabled || level == null || state == null || TOKEN_OF == null)
			return original.call(level, state);

		RecipeManager manager = level.getRecipeManager();
		if (manager == null)
			return original.call(level, state);

		Block block = state.getBlock();

		Memo memo;
		Object kept;
		// A memo is reused only while its token is current; otherwise a fresh token replaces it
		// with an empty memo, or a null token removes the entry so the call falls through.
		synchronized (MEMOS) {
			memo = MEMOS.get(manager);
			if (memo == null || !current(manager, memo.token)) {
				Object token = tokenOf(manager);
				if (token == null) {
					MEMOS.remove(manager);
					memo = null;
				} else {
					memo = new Memo(token, plain(manager));
					MEMOS.put(manager, memo);
				}
			}
			kept = (memo != null && memo.plain) ? memo.answers.get(block) : null;
		}

		if (memo == null || !memo.plain)
			return original.call(level, state);

		if (kept != null) {
			BlockState answer = (kept == NONE) ? null : (BlockState) kept;
			if (SHADOW) {
				BlockState asked = original.call(level, state);
				SHADOW_CHECKS.incrementAndGet();
				// Compared by identity; only the first 20 mismatches are logged, and the fresh
				// answer is the one returned.
				if (asked != answer && SHADOW_MISMATCHES.incrementAndGet() <= 20)
					LOGGER.warn("Bons and Furious: cognition_infecting_recipe_memo SHADOW MISMATCH for {}: kept {}, asked {}",
							block, answer, asked);
				return asked;
			}
			hits++;
			return answer;
		}

		BlockState result = original.call(level, state);
		misses++;
		// The answer was computed outside the lock, so it is stored only if the same memo is still
		// registered and its token is still current.
		synchronized (MEMOS) {
			if (MEMOS.get(manager) == memo && current(manager, memo.token))
				memo.answers.put(block, result == null ? NONE : result);
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: cognition_infecting_recipe_memo: infecting recipe answers are kept per block until the recipes or tags change");
		}

		return result;
	}
}
