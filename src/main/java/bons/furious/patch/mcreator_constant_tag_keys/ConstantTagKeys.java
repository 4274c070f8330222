package bons.furious.patch.mcreator_constant_tag_keys;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interns {@link ResourceLocation}s and {@link TagKey}s so that asking for the same id again returns the
 * same instance. Nothing is ever evicted.
 *
 * <p>Each caller carries its own system property and defaults to ON; set it to {@code false} to make that
 * caller create a fresh instance on every call.
 */
public final class ConstantTagKeys {

	/**
	 * One interning caller: its id, its toggle, and the line it announces with.
	 */
	public static final class Caller {
		/** Stable id of this patch. */
		public final String key;
		/** The system property that switches this caller off. */
		public final String flag;
		/** Whether this caller interns rather than creating fresh instances. */
		public volatile boolean enabled;
		/**
		 * Set on the first cache miss this caller causes. A caller that only ever hits entries
		 * another caller stored stays silent.
		 */
		private volatile boolean announced;
		/** Description of the behaviour this patch changes. */
		private final String what;

		Caller(String key, String camelName, String what) {
			this.key = key;
			this.flag = "bons_and_furious." + camelName;
			// Only "false", in any case, turns the caller off; an unset or any other value leaves
			// it on.
			this.enabled = !"false".equalsIgnoreCase(System.getProperty(this.flag, "true"));
			this.what = what;
		}

		/**
		 * The interned {@link ResourceLocation} for {@code id}; parsed fresh when this caller is disabled.
		 */
		public ResourceLocation location(String id) {
			// Disabled callers bypass the cache entirely, and entries already stored stay.
			if (!enabled)
				return ResourceLocation.parse(id);
			// Keyed by the raw string, so "stone" and "minecraft:stone" are separate entries even
			// though they parse to equal locations.
			ResourceLocation rl = IDS.get(id);
			if (rl == null) {
				rl = ResourceLocation.parse(id);
				// putIfAbsent makes concurrent misses for one id settle on a single instance; the
				// losing parse is dropped.
				ResourceLocation prev = IDS.putIfAbsent(id, rl);
				if (prev != null) {
					rl = prev; // lost the race; adopt the stored instance
				} else {
					synchronized (ConstantTagKeys.class) { idsMade++; }
				}
			}
			return rl;
		}

		/**
		 * The interned {@link TagKey} for {@code registry}/{@code id}; created fresh when this caller is disabled.
		 */
		public <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
			if (!enabled)
				return TagKey.create(registry, id);
			return ConstantTagKeys.kept(registry, id, this);
		}

		/**
		 * The interned item tag {@code id}; {@code ItemTags.create} when this caller is disabled.
		 */
		public TagKey<Item> itemTag(ResourceLocation id) {
			if (!enabled)
				return ItemTags.create(id);
			// Shares the cache with tag(Registries.ITEM, id), so both paths return the same
			// instance for one id.
			return ConstantTagKeys.kept(Registries.ITEM, id, this);
		}

		/**
		 * The interned block tag {@code id}; {@code BlockTags.create} when this caller is disabled.
		 */
		public TagKey<Block> blockTag(ResourceLocation id) {
			if (!enabled)
				return BlockTags.create(id);
			return ConstantTagKeys.kept(Registries.BLOCK, id, this);
		}

		private void announce() {
			this.announced = true;
			LOGGER.info("Bons and Furious: {} applies ({})", this.key, this.what);
		}
	}

	static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Location string -> interned location. */
	private static final ConcurrentHashMap<String, ResourceLocation> IDS = new ConcurrentHashMap<>();

	/** Registry -> (location -> interned key). */
	private static final ConcurrentHashMap<ResourceKey<?>, ConcurrentHashMap<ResourceLocation, TagKey<?>>> TAGS = new ConcurrentHashMap<>();

	/**
	 * Incremented only when putIfAbsent stored a new entry, not on hits or lost races.
	 */
	public static long idsMade, keysMade;

	private static ConcurrentHashMap<ResourceLocation, TagKey<?>> tagsFor(ResourceKey<?> registry) {
		ConcurrentHashMap<ResourceLocation, TagKey<?>> map = TAGS.get(registry);
		// A plain get first keeps the common hit off computeIfAbsent.
		return map != null ? map : TAGS.computeIfAbsent(registry, r -> new ConcurrentHashMap<>());
	}

	/** Hand out the interned tag for {@code registry}/{@code id}, announcing the caller on first creation. */
	@SuppressWarnings("unchecked")
	static <T> TagKey<T> kept(ResourceKey<? extends Registry<T>> registry, ResourceLocation id, Caller caller) {
		ConcurrentHashMap<ResourceLocation, TagKey<?>> m = tagsFor(registry);
		TagKey<?> t = m.get(id);
		if (t == null) {
			t = TagKey.create(registry, id);
			TagKey<?> prev = m.putIfAbsent(id, t);
			if (prev != null) {
				t = prev; // lost the race; use the stored key
			} else {
				synchronized (ConstantTagKeys.class) { keysMade++; }
			}
			// Runs on any miss, including one that lost the race, so the announcement marks the
			// first new key this caller asked for.
			if (!caller.announced) caller.announce();
		}
		// Each per-registry map only holds keys created with that same registry, so the cast
		// matches T.
		return (TagKey<T>) t;
	}

	private ConstantTagKeys() {
	}

	/**
	 * Creates a caller whose toggle property is {@code bons_and_furious.<camelName>}.
	 */
	public static Caller caller(String key, String camelName, String what) {
		return new Caller(key, camelName, what);
	}
}
