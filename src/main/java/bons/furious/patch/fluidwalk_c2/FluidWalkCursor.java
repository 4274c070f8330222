package bons.furious.patch.fluidwalk_c2;

import net.minecraft.core.BlockPos;

/**
 * A mutable block position that also carries a highest value.
 */
public final class FluidWalkCursor extends BlockPos.MutableBlockPos {
	/**
	 * Package-private, so only code in this package reads or writes it.
	 */
	double highestValue;
}
