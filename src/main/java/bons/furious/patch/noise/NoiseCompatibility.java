package bons.furious.patch.noise;

/** Flags that decide whether the noise gradient table is used. */
public final class NoiseCompatibility {

	/** Set after the mixin is applied: whether the installed sampler's fingerprint is known. */
	public static volatile boolean allowed;

	/** Set on load: true when C2ME is installed or the mod list is unavailable. */
	public static boolean standAside;

	/**
	 * Static flags only; both stay false until the noise mixin plugin sets them.
	 */
	private NoiseCompatibility() {}
}
