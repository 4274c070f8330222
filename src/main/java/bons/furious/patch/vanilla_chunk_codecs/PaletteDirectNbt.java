package bons.furious.patch.vanilla_chunk_codecs;

/**
 * The memo of direct-palette NBT encodings. Nothing fills it in this version; {@link #forget()}
 * empties it when the server stops.
 */
final class PaletteDirectNbt {

	/** Keyed by the encoded palette entry's identity. */
	private static volatile IdentityTable memo = new IdentityTable();

	private PaletteDirectNbt() {}

	/** Drops every kept encoding. */
	static void forget() {
		memo = new IdentityTable();
	}
}
