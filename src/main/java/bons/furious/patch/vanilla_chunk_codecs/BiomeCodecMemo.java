package bons.furious.patch.vanilla_chunk_codecs;

/**
 * The memo of biome palette codecs, one per biome registry. Nothing fills it in this version;
 * {@link #forget()} empties it when the server stops.
 */
final class BiomeCodecMemo {

	/** Keyed by the biome registry's identity. */
	private static volatile IdentityTable memo = new IdentityTable();

	private BiomeCodecMemo() {}

	/** Drops every kept codec, so no closed world's registry stays reachable. */
	static void forget() {
		memo = new IdentityTable();
	}
}
