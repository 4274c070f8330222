package bons.pure.terrain;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Reflective audit of density-function trees, for code that may only rewrite the evaluation of
 * functions it fully understands. The nodes it knows are Minecraft's own density functions, splines
 * and NoiseChunk's wrappers, matched by exact class name; any other class, a mod's own function for
 * instance, is unknown. Children are found the way its callers find them: fields holding a density
 * function or spline, the density function in a Holder, list elements and spline coordinates.
 */
public final class DensityAudit {

	/** Dependency bits: reads the block's y; reads the chunk being generated (blending, structures, cells); not known. */
	private static final int Y = 1, CONTEXT = 2, UNKNOWN = 4;

	private static final String DFS = "net.minecraft.world.level.levelgen.DensityFunctions$";
	private static final String NC = "net.minecraft.world.level.levelgen.NoiseChunk$";
	private static final String SPLINE = "net.minecraft.util.CubicSpline$";

	/** What a known node reads itself, its children aside, and whether it is free of state. */
	private record Node(int reads, boolean clean) {}

	private static final Map<String, Node> KNOWN = known();

	private static Map<String, Node> known() {
		Map<String, Node> m = new HashMap<>();
		Node pure = new Node(0, true), y = new Node(Y, true), context = new Node(CONTEXT, false);
		for (String n : new String[] {"Constant", "HolderHolder", "Marker", "ShiftA", "ShiftB", "EndIslandDensityFunction",
				"RangeChoice", "Clamp", "Mapped", "Ap2", "MulOrAdd", "Spline", "Spline$Coordinate", "Noise", "ShiftedNoise"}) m.put(DFS + n, pure);
		for (String n : new String[] {"Shift", "WeirdScaledSampler", "YClampedGradient"}) m.put(DFS + n, y);
		for (String n : new String[] {"BlendAlpha", "BlendOffset", "BlendDensity"}) m.put(DFS + n, context);
		m.put(DFS + "BeardifierMarker", new Node(Y | CONTEXT, false));
		m.put("net.minecraft.world.level.levelgen.Beardifier", new Node(Y | CONTEXT, false));
		m.put(SPLINE + "Constant", pure);
		m.put(SPLINE + "Multipoint", pure);
		m.put(NC + "FlatCache", pure);
		m.put(NC + "Cache2D", pure);
		m.put(NC + "CacheOnce", new Node(0, false));
		for (String n : new String[] {"CacheAllInCell", "NoiseInterpolator", "BlendAlpha", "BlendOffset"}) m.put(NC + n, context);
		return Map.copyOf(m);
	}

	private static final ClassValue<List<Field>> FIELDS = new ClassValue<>() {
		@Override
		protected List<Field> computeValue(Class<?> type) {
			List<Field> out = new ArrayList<>();
			for (Class<?> c = type; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
					try {
						if (f.trySetAccessible()) out.add(f);
					} catch (RuntimeException e) {
						// Left out: the callers read every field they are given.
					}
				}
			}
			return Collections.unmodifiableList(out);
		}
	};

	private DensityAudit() {}

	/** The accessible instance fields of {@code c}, its own in declaration order, then its superclasses'. */
	public static List<Field> fields(Class<?> c) {
		return FIELDS.get(c);
	}

	/** Null when every node under the roots is known; otherwise the reason, naming the first unknown node. */
	public static String refusal(Object... roots) {
		IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
		ArrayDeque<Object> todo = new ArrayDeque<>();
		for (Object r : roots) if (r != null) todo.add(r);
		try {
			while (!todo.isEmpty()) {
				Object o = todo.pop();
				if (seen.put(o, Boolean.TRUE) != null) continue;
				if (!KNOWN.containsKey(o.getClass().getName())) return "unknown density function " + o.getClass().getName();
				List<Object> kids = children(o);
				for (int i = kids.size() - 1; i >= 0; i--) todo.push(kids.get(i));
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			return "the density functions could not be read: " + e;
		}
		return null;
	}

	private static List<Object> children(Object o) throws ReflectiveOperationException {
		List<Object> out = new ArrayList<>(4);
		for (Field f : fields(o.getClass())) {
			if (!f.getType().isPrimitive()) add(out, f.get(o));
		}
		return out;
	}

	private static void add(List<Object> out, Object v) {
		if (v == null) return;
		if (v instanceof DensityFunction || v instanceof CubicSpline) out.add(v);
		else if (v instanceof Holder<?> h) {
			Object x = h.value();
			if (x instanceof DensityFunction) out.add(x);
		} else if (v instanceof List<?> l) for (Object e : l) add(out, e);
		else if (v.getClass().getName().equals(DFS + "Spline$Coordinate")) out.add(v);
	}

	/** What a node reads itself: a noise reads y only with a y scale, a cell marker reads its cell. */
	private static int reads(Object o, Node n) throws ReflectiveOperationException {
		String name = o.getClass().getName();
		if (name.equals(DFS + "Noise") || name.equals(DFS + "ShiftedNoise")) {
			for (Field f : fields(o.getClass())) {
				if (f.getName().equals("yScale")) return f.getDouble(o) == 0.0D ? 0 : Y;
			}
			return Y;
		}
		if (name.equals(DFS + "Marker")) {
			for (Field f : fields(o.getClass())) {
				if (f.get(o) instanceof Enum<?> e) {
					return e.name().equals("Interpolated") || e.name().equals("CacheAllInCell") ? CONTEXT : 0;
				}
			}
			return UNKNOWN;
		}
		return n.reads();
	}

	/** One audit: remembers every node it has answered for, so shared subtrees are walked once. */
	public static final class Walk {
		private final IdentityHashMap<Object, Integer> dependencies = new IdentityHashMap<>();
		private final IdentityHashMap<Object, Boolean> cleans = new IdentityHashMap<>();

		/** 0 when the function reads x and z alone; else a mask: 1 reads y, 2 reads the chunk, 4 holds an unknown node. */
		public int dependency(Object function) {
			try {
				return dependencyOf(function);
			} catch (ReflectiveOperationException | RuntimeException e) {
				return UNKNOWN;
			}
		}

		/** True when every node is known and keeps no state: no caches of NoiseChunk, blending, beardifier or cell marker. */
		public boolean clean(Object function) {
			try {
				return cleanOf(function);
			} catch (ReflectiveOperationException | RuntimeException e) {
				return false;
			}
		}

		private int dependencyOf(Object o) throws ReflectiveOperationException {
			if (o == null) return 0;
			Integer known = dependencies.get(o);
			if (known != null) return known;
			// A node on the current path counts as 0, which ends cycles.
			dependencies.put(o, 0);
			Node n = KNOWN.get(o.getClass().getName());
			int d = n == null ? UNKNOWN : reads(o, n);
			if (n != null) for (Object c : children(o)) d |= dependencyOf(c);
			dependencies.put(o, d);
			return d;
		}

		private boolean cleanOf(Object o) throws ReflectiveOperationException {
			if (o == null) return true;
			Boolean known = cleans.get(o);
			if (known != null) return known;
			cleans.put(o, Boolean.TRUE);
			Node n = KNOWN.get(o.getClass().getName());
			boolean c = n != null && n.clean() && (reads(o, n) & (CONTEXT | UNKNOWN)) == 0;
			if (c) for (Object k : children(o)) if (!cleanOf(k)) { c = false; break; }
			cleans.put(o, c);
			return c;
		}
	}
}
