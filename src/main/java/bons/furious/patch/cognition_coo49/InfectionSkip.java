/*
 * True only for a non-null client-side level while enabled; setting the property to "false" makes
 * it always false.
 */
package bons.furious.patch.cognition_coo49;

import net.minecraft.world.level.Level;

public final class InfectionSkip {

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cognitionClientInfectionSkip", "true"));

	private InfectionSkip() {
	}

	public static boolean skip(Level level) {
		return enabled && level != null && level.isClientSide;
	}
}
