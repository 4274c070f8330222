package bons.furious.patch.noise;

import net.minecraft.util.Mth;

/**
 * Perlin noise sampling over a precomputed gradient table: for each of the 256
 * permutation entries the gradient's x, y and z are stored in a block of four
 * doubles.
 */
public final class GradientTable {

	private GradientTable() {}

	/**
	 * The gradient components of each permutation entry, x y z in blocks of four.
	 * Only the low four bits of each permutation byte index the gradients.
	 */
	public static double[] build(byte[] permutation, int[][] gradients) {
		// 256 entries times 4 doubles is 1024. The fourth slot of each block stays 0.0 and makes
		// the index a shift by two.
		double[] table = new double[1024];
		for (int i = 0; i < 256; i++) {
			// The low four bits pick one of 16 gradients, e.g. byte 0xFD gives 13, so gradients
			// needs at least 16 rows of three.
			final var g = gradients[permutation[i] & 15];
			final var at = i << 2;
			table[at] = g[0];
			table[at + 1] = g[1];
			table[at + 2] = g[2];
		}
		return table;
	}

	/** Dot product of the table's gradient for {@code hash} with (x, y, z). */
	private static double dot(double[] table, int hash, double x, double y, double z) {
		// hash & 255 wraps into 0..255, e.g. hash 300 gives 44 and offset 176.
		var at = (hash & 255) << 2;
		return table[at] * x + table[at + 1] * y + table[at + 2] * z;
	}

	/**
	 * Samples the eight cube corners and interpolates them, in the manner of
	 * {@code ImprovedNoise.sampleAndLerp}, with the gradients read from the table.
	 */
	public static double sample(byte[] p, double[] table, int ix, int iy, int iz, double x, double y, double z, double fadeY) {
		// & binds looser than +, so ix + 1 & 255 is (ix + 1) & 255. The trailing & 255 turns
		// signed bytes into 0..255, and p needs 256 entries.
		var a = p[ix & 255] & 255;
		var b = p[ix + 1 & 255] & 255;
		var aa = p[a + iy & 255] & 255;
		var ab = p[a + iy + 1 & 255] & 255;
		var ba = p[b + iy & 255] & 255;
		var bb = p[b + iy + 1 & 255] & 255;
		var n000 = dot(table,   aa + iz, x, y, z);
		var n100 = dot(table,   ba + iz, x - 1.0, y, z);
		var n010 = dot(table,   ab + iz, x, y - 1.0, z);
		var n110 = dot(table, bb + iz, x - 1.0, y - 1.0, z);
		var n001 = dot(table,   aa + iz + 1, x, y, z - 1.0);
		var n101 = dot(table,   ba + iz + 1, x - 1.0, y, z - 1.0);
		var n011 = dot(table,   ab + iz + 1, x, y - 1.0, z - 1.0);
		var n111 = dot(table, bb + iz + 1, x - 1.0, y - 1.0, z - 1.0);
		var tx = Mth.smoothstep(x);
		// The y weight comes from fadeY, not from the y used in the dot products.
		var ty = Mth.smoothstep(fadeY);
		var tz = Mth.smoothstep(z);
		// Corners are passed with x varying fastest, then y, then z.
		return Mth.lerp3(tx, ty, tz, n000, n100, n010, n110, n001, n101, n011, n111);
	}
}
