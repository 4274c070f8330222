package bons.furious.patch.biolith_restamp_c49;

import com.terraformersmc.biolith.impl.biome.InterfaceBiomeSource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.LevelStem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Behavior of {@code biolith_swapped_source_restamp}.
 * <p>
 * Biolith finds a dimension's type through {@code InterfaceBiomeSource.biolith$getDimensionType}. A biome source swapped into a
 * {@code LevelStem} after the stem was built still reports the undefined dimension type, so Biolith places no biomes in it.
 * This tags such sources with their stem's dimension type.
 */
public final class SourceRestamp {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Master gate, volatile for a runtime switch. */
	public static volatile boolean enabled =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.biolithSwappedSourceRestamp", "true"));

	private static volatile boolean announced;

	private SourceRestamp() {}

	/**
	 * Tags every Biolith biome source whose dimension type is still undefined with its stem's dimension type, if that type has a key.
	 * The first tagging is logged at info, later ones at debug. Returns how many sources were tagged.
	 */
	public static int restamp(Registry<LevelStem> stems) {
		if (!enabled || stems == null) {return 0;}
		// Counts only sources tagged in this call; skipped stems and non-Biolith sources add
		// nothing.
		int n = 0;
		for (LevelStem stem : stems) {
			BiomeSource source = stem.generator().getBiomeSource();
			if (!(source instanceof InterfaceBiomeSource tagged)) {continue;}
			ResourceKey<?> now = tagged.biolith$getDimensionType();
			// Only a source still reporting the undefined type is tagged. Keys are compared by
			// location, and a null type is left alone.
			if (now == null || !now.location().equals(InterfaceBiomeSource.DIMENSION_TYPE_UNDEFINED.location())
				|| stem.type().unwrapKey().isEmpty()) {continue;}
			tagged.biolith$setDimensionType(stem.type());
			n++;
			// Only the first tagging logs at info; the rest go to debug.
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: biolith_swapped_source_restamp applies: the biome source of {} ({}) was swapped in after its LevelStem was built; tagged it as {} so Biolith places its biomes there",
					stems.getKey(stem), source.getClass().getName(), ((ResourceKey<?>) stem.type().unwrapKey().get()).location());
			} else {
				LOGGER.debug("Bons and Furious: biolith_swapped_source_restamp: tagged the swapped-in biome source of {} ({}) as {}",
					stems.getKey(stem), source.getClass().getName(), ((ResourceKey<?>) stem.type().unwrapKey().get()).location());
			}
		}
		return n;
	}
}
