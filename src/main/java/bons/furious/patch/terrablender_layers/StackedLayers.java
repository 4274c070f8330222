package bons.furious.patch.terrablender_layers;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.slf4j.Logger;

import terrablender.worldgen.surface.NamespacedSurfaceRuleSource;

/**
 * Flattens stacked TerraBlender {@code NamespacedSurfaceRuleSource} layers: namespace entries equal to one in an outer
 * layer are dropped, and layers left empty are removed, both when the rule is applied and when it is saved.
 */
public final class StackedLayers extends SurfaceRules {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Switch for the apply-time flattening in {@link #baseFor}. */
	public static volatile boolean dedupeEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stackedLayerDedupe", "true"));
	/** Switch for the flattening in {@link #forSave}. */
	public static volatile boolean saveEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stackedLayerSave", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.stackedLayerDedupe.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/** baseFor calls that returned a base other than the one passed in. */
	public static final AtomicLong FLATTENED_APPLY = new AtomicLong();
	/** forSave calls that returned a flattened rule. */
	public static final AtomicLong FLATTENED_SAVE = new AtomicLong();
	/** Namespace entries removed by flatten, in total. */
	public static final AtomicLong DROPPED_ENTRIES = new AtomicLong();
	/** Layers removed by flatten, in total. */
	public static final AtomicLong DROPPED_LAYERS = new AtomicLong();

	/** Deepest stack flatten walks; deeper stacks are left as they are. */
	static final int MAX_LAYERS = 4096;

	/** Outer rule to its flattened base, weakly keyed. */
	private static final ConcurrentMap<Object, RuleSource> BASES = new MapMaker().weakKeys().makeMap();
	/** The purity check, resolved once; null when it could not be found, which makes {@link #pure} always false. */
	private static final MethodHandle DEFERRABLE = deferrableHandle();

	private static volatile boolean announcedApply;
	private static volatile boolean announcedSave;

	// Looked up by name so this class does not link against the terrablender patch.
	private static MethodHandle deferrableHandle() {
		try {
			Class<?> c = Class.forName("bons.furious.patch.terrablender.LazyNamespaceRules", false, StackedLayers.class.getClassLoader());
			return MethodHandles.publicLookup().findStatic(c, "deferrable", MethodType.methodType(boolean.class, RuleSource.class));
		} catch (ReflectiveOperationException | LinkageError e) {
			LOGGER.warn("Bons and Furious: terrablender_stacked_layer_dedupe / _save cannot reach the surface-rule purity check ({}); stacked layers are left as they are", e.toString());
			return null;
		}
	}

	/** Whether a rule passes the purity check; false when the check is unavailable or fails. */
	static boolean pure(RuleSource source) {
		if (DEFERRABLE == null) {
			return false;
		}
		try {
			return (boolean) DEFERRABLE.invokeExact(source);
		} catch (Throwable t) {
			return false;
		}
	}

	private StackedLayers() {}

	/**
	 * The base to apply under {@code top}: its flattened stack, computed once per outer rule and cached, when both are
	 * namespace rules; {@code base} otherwise.
	 */
	public static RuleSource baseFor(Object top, RuleSource base) {
		if (dedupeEnabled && base instanceof NamespacedSurfaceRuleSource && top instanceof NamespacedSurfaceRuleSource t) {
			RuleSource known = BASES.get(t);
			if (known == null) {
				// Two threads may flatten the same rule at once. putIfAbsent keeps the first
				// result, so every caller gets the same base instance.
				Flat f = flatten(t);
				RuleSource prev = BASES.putIfAbsent(t, f.base);
				known = prev != null ? prev : f.base;
				// The notice is given only by the call that stored a base differing from the one
				// passed in.
				if (prev == null && f.base != base && !announcedApply) {
					announcedApply = true;
					// The +1 counts the outermost rule itself. For example, 3 layers below top
					// with 1 left logs 4 stacked and 2 evaluated.
					LOGGER.info("Bons and Furious: terrablender_stacked_layer_dedupe applies: a TerraBlender surface rule had {} stacked layers; {} namespace entries equal to an outer layer's are skipped, {} layers evaluated{}", f.layers + 1, f.dropped, f.left + 1, SHADOW ? " - shadow verification on" : "");
				}
			}
			// Counted on every call, cached or not, whenever the result differs from the caller's
			// base.
			if (known != base) {
				FLATTENED_APPLY.incrementAndGet();
			}
			return known;
		}
		return base;
	}

	/**
	 * A built rule with its stack flattened, or the rule itself when there is nothing to flatten.
	 */
	public static RuleSource forSave(RuleSource built) {
		if (saveEnabled && built instanceof NamespacedSurfaceRuleSource top && top.base() instanceof NamespacedSurfaceRuleSource) {
			Flat f = flatten(top);
			// flatten hands back top.base() itself when nothing changed or the stack is too deep.
			if (f.base == top.base()) {
				return built;
			}
			// The outermost rule's own entries are kept as they are; only the layers beneath it
			// are rebuilt.
			NamespacedSurfaceRuleSource out = new NamespacedSurfaceRuleSource(f.base, top.sources());
			// the new rule is already flat, so baseFor answers it with this base
			BASES.put(out, f.base);
			FLATTENED_SAVE.incrementAndGet();
			if (!announcedSave) {
				announcedSave = true;
				LOGGER.info("Bons and Furious: terrablender_stacked_layer_save: a TerraBlender surface rule decoded with {} stacked layers is kept with {} ({} namespace entries equal to an outer layer's dropped); it is what generates and what is saved", f.layers + 1, f.left + 1, f.dropped);
			}
			return out;
		}
		return built;
	}

	/** The flattened base, with the layer count, the layers kept and the entries dropped. */
	public record Flat(RuleSource base, int layers, int left, int dropped) {}

	/**
	 * Walks the namespace layers under {@code top} (at most {@code MAX_LAYERS}) from the outside in, drops each entry
	 * equal to one already seen under the same key in an outer layer, and rebuilds the chain from the kept entries,
	 * reusing unchanged layers. Returns {@code top.base()} when the stack is too deep or nothing changed.
	 */
	public static Flat flatten(NamespacedSurfaceRuleSource top) {
		List<NamespacedSurfaceRuleSource> layers = new ArrayList<>();
		RuleSource r = top.base();
		while (r instanceof NamespacedSurfaceRuleSource n && layers.size() < MAX_LAYERS) {
			layers.add(n);
			r = n.base();
		}
		// The walk stopped at MAX_LAYERS with more layers beneath, so the stack is left untouched.
		if (r instanceof NamespacedSurfaceRuleSource) {
			return new Flat(top.base(), layers.size(), layers.size(), 0);
		}
		RuleSource innermost = r;

		// entries seen so far per key, starting with the outermost rule's
		Map<String, List<RuleSource>> outer = new HashMap<>();
		// The outermost rule's entries seed the comparison and are never dropped themselves.
		addAll(outer, top.sources());
		Map<Object, Optional<Tag>> encodings = new IdentityHashMap<>();
		List<Map<String, RuleSource>> kept = new ArrayList<>(layers.size());
		int dropped = 0;
		boolean changed = false;
		for (NamespacedSurfaceRuleSource layer : layers) {
			Map<String, RuleSource> keep = new LinkedHashMap<>();
			for (var e : layer.sources().entrySet()) {
				RuleSource v = e.getValue();
				// Null values are never dropped, and a key unseen in outer layers gives a null
				// list, which never matches.
				if (v != null && hasEqual(outer.get(e.getKey()), v, encodings)) {
					dropped++;
				} else {
					keep.put(e.getKey(), v);
				}
			}
			// A layer that was empty to begin with also counts as a change, so empty layers are
			// removed.
			if (keep.size() != layer.sources().size() || keep.isEmpty()) {
				changed = true;
			}
			// All of the layer's original entries are added, dropped ones included; they equal
			// outer ones anyway.
			addAll(outer, layer.sources());
			kept.add(keep);
		}
		if (!changed) {
			return new Flat(top.base(), layers.size(), layers.size(), 0);
		}
		RuleSource base = innermost;
		int left = 0;
		// The chain is rebuilt from the innermost rule outward, so each kept layer wraps the
		// already-rebuilt base.
		for (int i = layers.size() - 1; i >= 0; i--) {
			Map<String, RuleSource> keep = kept.get(i);
			if (!keep.isEmpty()) {
				NamespacedSurfaceRuleSource layer = layers.get(i);
				// The original layer is reused only when it lost nothing and its base is
				// unchanged. Otherwise the copy keeps the entries in their original order.
				base = keep.size() == layer.sources().size() && base == layer.base()
					? layer
					: new NamespacedSurfaceRuleSource(base, ImmutableMap.copyOf(keep));
				left++;
			}
		}
		DROPPED_ENTRIES.addAndGet(dropped);
		// For example, 5 layers walked with 3 kept adds 2.
		DROPPED_LAYERS.addAndGet(layers.size() - left);
		return new Flat(base, layers.size(), left, dropped);
	}

	private static void addAll(Map<String, List<RuleSource>> outer, Map<String, RuleSource> sources) {
		for (var e : sources.entrySet()) {
			outer.computeIfAbsent(e.getKey(), k -> new ArrayList<>(2)).add(e.getValue());
		}
	}

	/**
	 * Whether a pure entry equal to {@code v} was already seen: the same instance, equal by {@code equals}, or with an
	 * equal NBT encoding. Encodings are computed lazily and cached per flatten call.
	 */
	private static boolean hasEqual(List<RuleSource> seen, RuleSource v, Map<Object, Optional<Tag>> encodings) {
		// An entry that fails the purity check is never dropped, and impure outer entries never
		// match.
		if (seen == null || !pure(v)) {
			return false;
		}
		Optional<Tag> ev = null;
		for (RuleSource s : seen) {
			if (s == v) {
				return true;
			}
			if (s == null || !pure(s)) {
				continue;
			}
			if (s.equals(v)) {
				return true;
			}
			// v is encoded at most once, and only after the cheaper identity and equals checks
			// fail.
			if (ev == null) {
				ev = encode(v, encodings);
			}
			// A failed encoding is empty and never matches, even against another failure.
			if (ev.isPresent() && ev.equals(encode(s, encodings))) {
				return true;
			}
		}
		return false;
	}

	private static Optional<Tag> encode(RuleSource source, Map<Object, Optional<Tag>> encodings) {
		// Cached by instance for one flatten call. Failures are cached as empty, so a failing rule
		// is encoded only once.
		return encodings.computeIfAbsent(source, s -> {
			try {
				return SurfaceRules.RuleSource.CODEC.encodeStart(NbtOps.INSTANCE, (RuleSource) s).result();
			} catch (Throwable t) {
				return Optional.<Tag>empty();
			}
		});
	}

	/**
	 * Wraps two surface rules so both are evaluated, mismatches are counted and logged, and the first one's answer is
	 * returned.
	 */
	public static Object shadow(Object late, Object early) {
		// Both arguments must be SurfaceRule instances, or the casts throw.
		return new Shadowed((SurfaceRule) late, (SurfaceRule) early);
	}

	static final class Shadowed implements SurfaceRule {
		final SurfaceRule late;
		final SurfaceRule early;

		Shadowed(SurfaceRule late, SurfaceRule early) {
			this.late = late;
			this.early = early;
		}

		@Override
		public BlockState tryApply(int x, int y, int z) {
			// Both rules are always evaluated, late first. Only the late answer is returned, so
			// shadowing never changes the output.
			BlockState a = late.tryApply(x, y, z);
			BlockState b = early.tryApply(x, y, z);
			SHADOW_CHECKS.incrementAndGet();
			// States are compared by identity. Only the first 20 mismatches are logged; counting
			// goes on.
			if (a != b && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
				LOGGER.warn("Bons and Furious: terrablender_stacked_layer_dedupe shadow mismatch at {},{},{}: {} vs {}", x, y, z, a, b);
			}
			return a;
		}
	}
}
