package bons.furious.patch.bomd_c2;

import net.minecraft.world.level.block.Block;

/**
 * Read access to a count kept per block by the implementer.
 */
public interface TrackedBlockCounts {
	/** The tracked count for the given block. */
	int bons$trackedCount(Block block);
}
