package bons.furious.patch.mutantmonsters_c49;

import bons.furious.mixin.mutantmonsters_c49.LevelEntityGetterAdapterAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Patch {@value #KEY}: Mutant Monsters' spawn limits count from a per-type index
 * ({@link TypeCount}) instead of walking every entity in the level.
 * <p>
 * With the shadow property set, the stock walk is run as well, both sides are counted for
 * the spawning type, a disagreement is logged, and the stock walk is returned.
 */
public final class SpawnLimitIndex {

    /** The designation; log lines carry it. */
    public static final String KEY = "mutantmonsters_spawn_limit_index";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On by default; the system property set to false turns it off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mutantmonstersSpawnLimitIndex", "true"));

    /**
     * Calibrate against the stock walk: every query also runs the original, both answers are
     * counted, a disagreement is logged, and the original is returned.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mutantmonstersSpawnLimitIndex.shadow");

    /** Shadow calibration: queries compared this run. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow calibration: comparisons that disagreed; the first 20 are logged. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private SpawnLimitIndex() {
    }

    /**
     * The entity iterable a spawn limit walks: the index's answer while the patch runs, the
     * original walk in calibration runs and whenever the level's entity storage does not
     * carry the index.
     */
    public static Iterable<?> entities(ServerLevel level, Entity spawning, Operation<Iterable<?>> original) {
        // The level needs both the adapter accessor and the holder; without either, the stock walk
        // runs, so the patch falls back instead of failing.
        if (!enabled
                || !(level.getEntities() instanceof LevelEntityGetterAdapterAccessor access)
                || !(access.bons$mutantVisibleEntities() instanceof TypeCountHolder holder)) {
            return original.call(level);
        }
        // The index yields entities of the spawning type followed by the separately kept objects.
        // count() filters by type, so both sides are compared on the same figure.
        Iterable<Object> ours = holder.bons$mutantTypeCount(true)
                .query(spawning.getType(), holder.bons$mutantById());
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Mutant Monsters' spawn limits count from a"
                    + " per-type index instead of walking every entity)", KEY);
        }
        // A shadow run still queries the index, so the index is built and kept current as in a
        // normal run.
        if (SHADOW) {
            Iterable<?> stock = original.call(level);
            long expected = count(stock, spawning);
            long actual = count(ours, spawning);
            SHADOW_CHECKS.incrementAndGet();
            // After 20 mismatches, further ones are counted but not logged.
            if (expected != actual && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch for {}: stock counts {}, the index {}",
                        KEY, spawning.getType(), expected, actual);
            }
            return stock;
        }
        return ours;
    }

    /** The number of entities of the spawning type in a walk; the shadow comparison counts this for both sides. */
    public static long count(Iterable<?> it, Entity spawning) {
        // A stock walk of 50 entities with 3 of the spawning type gives 3. The index yields those
        // 3 plus any separately kept objects, which the filter also brings down to 3.
        long n = 0;
        for (Object o : it) {
            if (((Entity) o).getType() == spawning.getType()) {
                n++;
            }
        }
        return n;
    }
}
