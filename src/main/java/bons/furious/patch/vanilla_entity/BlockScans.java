package bons.furious.patch.vanilla_entity;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** What other mods have done to the block scans of {@link Entity}. */
final class BlockScans {

	/**
	 * The option path of Radium's experimental fire and lava cache, as it appears in the names of
	 * the mixins that apply it.
	 */
	private static final String FIRE_LAVA_CACHE = ".experimental.entity.block_caching.fire_lava_touching.";

	/** Null until first asked; Entity is loaded, and woven, by then. */
	private static volatile Boolean radium;

	private BlockScans() {}

	/**
	 * Whether Radium's experimental fire and lava cache is applied to Entity (and so to the same
	 * call the idle skip wraps): some method of Entity was merged by one of its mixins. False
	 * without Radium.
	 */
	static boolean radiumCacheApplied() {
		Boolean r = radium;
		if (r == null) {
			boolean found = false;
			try {
				for (Method m : Entity.class.getDeclaredMethods()) {
					MixinMerged merged = m.getAnnotation(MixinMerged.class);
					if (merged != null && merged.mixin().contains(FIRE_LAVA_CACHE)) {
						found = true;
						break;
					}
				}
			} catch (Throwable ignored) {
				// Not inspectable: assume no cache, as without Radium.
			}
			radium = r = found;
		}
		return r;
	}
}
