package bons.furious.patch.mcreator_constant_tag_keys;

/**
 * The callers sharing {@link ConstantTagKeys}, one per patched mod, each with its own toggle.
 */
public final class TagCallers {

	/** Critters n' Crawlers -- sasquatch log search reuses one tag key. */
	public static final ConstantTagKeys.Caller CNC = ConstantTagKeys.caller(
		"cnc_constant_tag_keys", "cncConstantTagKeys",
		"Critters n' Crawlers' sasquatch log search reuses one tag key"
	);

	/**
	 * Not instantiable. Each caller reads its system property once, when this class initialises.
	 */
	private TagCallers() {
	}
}
