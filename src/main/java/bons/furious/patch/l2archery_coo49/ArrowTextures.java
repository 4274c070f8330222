package bons.furious.patch.l2archery_coo49;

import dev.xkmc.l2archery.content.entity.GenericArrowEntity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps L2 Archery's arrow texture location per arrow item, so it is resolved once per item.
 *
 * <p>A null item keeps nothing and always takes the unpatched path.
 */
public final class ArrowTextures {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2archeryArrowTextureMemo", "true"));

	/** Default off: the hot path counts nothing. */
	static final boolean COUNT = Boolean.getBoolean("bons_and_furious.l2archeryArrowTextureMemo.count");
	public static final AtomicLong HITS = new AtomicLong();

	private static final ConcurrentHashMap<Item, ResourceLocation> KEPT = new ConcurrentHashMap<>();
	private static volatile boolean announced;

	private ArrowTextures() {}

	private static Item item(GenericArrowEntity entity) {
		return entity.data.arrow().item();
	}

	/** Returns the kept location, or null when the unpatched path must run. */
	public static ResourceLocation probe(GenericArrowEntity entity) {
		if (!enabled) {
			return null;
		}
		Item item = item(entity);
		if (item == null) {
			return null;
		}
		// A miss returns null, the same as the disabled case, so the caller takes the unpatched
		// path.
		ResourceLocation kept = KEPT.get(item);
		if (COUNT && kept != null) {
			HITS.incrementAndGet();
		}
		return kept;
	}

	/**
	 * Always returns result unchanged. A null result or a null item stores nothing.
	 */
	public static ResourceLocation fill(GenericArrowEntity entity, ResourceLocation result) {
		if (!enabled || result == null) {
			return result;
		}
		Item item = item(entity);
		if (item == null) {
			return result;
		}
		// putIfAbsent keeps the first location stored for an item. Later results for that item are
		// returned but not stored. The announcement is only logged when a new item is stored.
		if (KEPT.putIfAbsent(item, result) == null && !announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2archery_arrow_texture_memo applies (L2 Archery arrows "
				+ "keep their texture location per arrow item)");
		}
		return result;
	}
}
