package bons.furious.patch.mowziesmobs_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Worldgen: a Wroughtnaut chamber attempt may read the same noise column more than once;
 * this memoises the columns within one attempt.
 */
public final class ChamberColumns {

	public static final String KEY = "mowziesmobs_chamber_column_memo";

	public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Whether the guard is on. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.mowziesmobsChamberColumnMemo", "true"));

	private static volatile boolean announced;

	private ChamberColumns() {
	}

	/** The per-attempt column store and the inputs it is valid for. */
	public static final class Memo {

		final ChunkGenerator generator;
		final LevelHeightAccessor height;
		final RandomState state;
		final Long2ObjectOpenHashMap<NoiseColumn> columns = new Long2ObjectOpenHashMap<>();

		Memo(ChunkGenerator generator, LevelHeightAccessor height, RandomState state) {
			this.generator = generator;
			this.height = height;
			this.state = state;
		}
	}

	/**
	 * Resolves one column read, memoising it for this attempt. A column is a pure function of
	 * {@code (x, z, generator, height, state)}, so a repeat within an attempt is identical data.
	 */
	public static NoiseColumn column(ChunkGenerator generator, int x, int z, LevelHeightAccessor height,
			RandomState state, Operation<NoiseColumn> original, LocalRef<Memo> memo) {
		if (!enabled) {
			return original.call(generator, x, z, height, state);
		}
		Memo m = memo.get();
		// The first read of an attempt creates the memo and binds it to that read's generator,
		// height and state.
		if (m == null) {
			m = new Memo(generator, height, state);
			memo.set(m);
		}
		// Reads with inputs other than the memo's are computed without it.
		if (m.generator != generator || m.height != height || m.state != state) {
			return original.call(generator, x, z, height, state);
		}
		// x goes in the high 32 bits and z in the low 32. The mask stops a negative z from
		// sign-extending over x: x=1, z=-1 gives 0x00000001FFFFFFFF.
		long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
		NoiseColumn c = m.columns.get(key);
		// A null result is stored, but it reads back as a miss, so it is computed again.
		if (c == null) {
			c = original.call(generator, x, z, height, state);
			m.columns.put(key, c);
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: {} applies (a Wroughtnaut chamber attempt computes each noise column once)", KEY);
			}
		}
		return c;
	}
}
