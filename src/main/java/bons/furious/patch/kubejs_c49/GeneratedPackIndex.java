package bons.furious.patch.kubejs_c49;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Index over KubeJS's generated pack: per namespace, the paths sorted so a folder prefix is found
 * by binary search instead of walking the whole map.
 */
public final class GeneratedPackIndex {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.kubejsGeneratedPackIndex", "true"));

	/** Default off: do the walk both ways and count disagreements. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.kubejsGeneratedPackIndex.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static volatile boolean announced;

	private GeneratedPackIndex() {}

	static final class Namespace {
		/** Sorted, parallel to positions. */
		final String[] paths;
		final int[] positions;

		Namespace(String[] paths, int[] positions) {
			this.paths = paths;
			this.positions = positions;
		}
	}

	public static final class Index {
		/** Identity check in of(): a different map is a different index. */
		final Map<?, ?> map;
		final Object[] keys;
		final Object[] values;
		final Map<String, Namespace> namespaces;

		Index(Map<?, ?> map, Object[] keys, Object[] values, Map<String, Namespace> namespaces) {
			this.map = map;
			this.keys = keys;
			this.values = values;
			this.namespaces = namespaces;
		}

		public boolean of(Map<?, ?> m) {
			return this.map == m;
		}
	}

	/**
	 * Keys and values are copied into arrays by iteration position, so position p is the p-th
	 * entry of the map at build time. The index shows the map's contents as of this call, and of()
	 * compares only identity.
	 */
	public static Index build(Map<ResourceLocation, ?> map) {
		int n = map.size();
		Object[] keys = new Object[n];
		Object[] values = new Object[n];
		Map<String, List<Object[]>> grouped = new HashMap<>();
		int i = 0;

		for (Map.Entry<ResourceLocation, ?> e : map.entrySet()) {
			keys[i] = e.getKey();
			values[i] = e.getValue();
			// Each group entry pairs the path with the entry's iteration position, boxed as an
			// Integer.
			grouped.computeIfAbsent(e.getKey().getNamespace(), n2 -> new ArrayList<>())
				.add(new Object[]{e.getKey().getPath(), i});
			i++;
		}

		Map<String, Namespace> namespaces = new HashMap<>();

		for (Map.Entry<String, List<Object[]>> g : grouped.entrySet()) {
			List<Object[]> list = g.getValue();
			// Sorted by path so visit() can binary-search a prefix.
			list.sort((a, b) -> ((String)a[0]).compareTo((String)b[0]));
			String[] paths = new String[list.size()];
			int[] positions = new int[list.size()];

			for (int k = 0; k < paths.length; k++) {
				paths[k] = (String)(list.get(k)[0]);
				positions[k] = (Integer)(list.get(k)[1]);
			}

			namespaces.put(g.getKey(), new Namespace(paths, positions));
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: kubejs_generated_pack_index applies (KubeJS's file pack lists folders from a sorted index){}",
				SHADOW ? " - shadow verification on" : "");
		}

		return new Index(map, keys, values, namespaces);
	}

	/**
	 * Delivers the entries of the namespace whose path starts with the prefix, in the map's
	 * iteration order.
	 */
	public static void visit(Index index, String namespace, String prefix, PackResources.ResourceOutput visitor) {
		Namespace ns = index.namespaces.get(namespace);
		if (ns == null) {
			return;
		}
		String[] paths = ns.paths;
		// Map keys are unique, so paths within one namespace are unique. A negative result is
		// -(insertion point) - 1, and this turns it into the first path not below the prefix. For
		// example, paths [a/x, b/y, b/z] with prefix "b/" give -2, so lo = 1.
		int lo = Arrays.binarySearch(paths, prefix);
		if (lo < 0) {
			lo = -lo - 1;
		}
		int hi = lo;
		// Every path that starts with the prefix sorts in one run from lo onward, so the scan
		// stops at the first path that does not match.
		while (hi < paths.length && paths[hi].startsWith(prefix)) {
			hi++;
		}
		if (hi == lo) {
			return;
		}
		// Positions of the matching paths, put back into the map's order.
		int[] selected = Arrays.copyOfRange(ns.positions, lo, hi);
		// Positions never repeat, so sorting them ascending gives the map's iteration order, which
		// is the order shadow() checks against.
		if (selected.length > 1) {
			Arrays.sort(selected);
		}
		for (int p : selected) {
			visitor.accept((ResourceLocation)(index.keys[p]), (IoSupplier)(index.values[p]));
		}
	}

	/** Compares the indexed walk with a plain walk of the map and logs disagreements. */
	public static void shadow(Map<ResourceLocation, ?> map, Index index, String namespace, String prefix) {
		SHADOW_CHECKS.incrementAndGet();

		List<Object> stock = new ArrayList<>();
		List<Object> ours = new ArrayList<>();

		for (Map.Entry<ResourceLocation, ?> r : map.entrySet()) {
			if (r.getKey().getNamespace().equals(namespace) && r.getKey().getPath().startsWith(prefix)) {
				stock.add(r.getKey());
				stock.add(r.getValue());
			}
		}

		visit(index, namespace, prefix, (id, value) -> {
			ours.add(id);
			ours.add(value);
		});

		// Each visit is compared by identity, key first and then value, so both the order and the
		// objects must match.
		boolean same = stock.size() == ours.size();

		for (int i = 0; same && i < stock.size(); i++) {
			same = stock.get(i) == ours.get(i);
		}

		if (!same) {
			long m = SHADOW_MISMATCHES.incrementAndGet();

			// Only the first 20 mismatches are logged. The counter keeps counting after that.
			if (m <= 20) {
				LOGGER.warn("Bons and Furious: kubejs_generated_pack_index shadow mismatch #{} for {}:{}: {} vs {} visits",
					m, namespace, prefix, stock.size() / 2, ours.size() / 2);
			}
		}
	}
}
