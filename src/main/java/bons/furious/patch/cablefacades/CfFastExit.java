package bons.furious.patch.cablefacades;

import bons.furious.mixin.cablefacades.DimensionDataStorageCacheAccessor;

import com.portingdeadmods.cable_facades.data.CableFacadeSavedData;
import com.portingdeadmods.cable_facades.utils.ClientFacadeManager;
import com.portingdeadmods.cable_facades.utils.FacadeUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Cable Facades' block-state hooks skip their recursion guard and facade
 * lookup while no facade can exist in the level. With "shadow" on, the lookup
 * still runs and any facade found where the skip would have applied is logged.
 */
public final class CfFastExit {
    /**
     * Unset, or any value other than "false" in any case, leaves the fast exit on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cablefacadesNoFacadeFastExit", "true"));

    /**
     * Boolean.getBoolean turns shadow on only for "true" in any case, and the value is fixed once
     * the class loads.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.cablefacadesNoFacadeFastExit.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Calls answered without reading the guard. */
    public static long fastExits;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private CfFastExit() {
    }

    /**
     * True only when no facade can exist in {@code getter}'s world: the server
     * level's own saved-data map is empty, or (client) the level is not a server
     * level and the client manager is empty. A server level whose cache holds no
     * facade saved data yet reads false, i.e. the lookup still runs.
     */
    public static boolean noFacadeFor(BlockGetter getter) {
        if (getter instanceof ServerLevel level) {
            Object data = ((DimensionDataStorageCacheAccessor) level.getDataStorage()).bons$cfCache()
                    .get("cable_facades_saved_data");
            // A missing entry, data of another type, or non-empty data all read false, so the
            // lookup is skipped only when emptiness is proven.
            return data instanceof CableFacadeSavedData saved && saved.isEmpty();
        }
        // Every getter that is not a ServerLevel is judged by the client facade manager alone.
        return ClientFacadeManager.isEmpty();
    }

    /**
     * What the block-state mixins drop into their {@code cable_facades$isLocked}
     * guard. Answers Boolean.TRUE when the level is provably bare, and otherwise
     * runs the original read.
     */
    public static Object guard(ThreadLocal<?> guard, BlockGetter getter, BlockPos pos) {
        // The switch is tested first, so no saved-data map is read while it is off.
        if (enabled && noFacadeFor(getter)) {
            if (SHADOW) {
                // In shadow mode the guard still gives the original answer, so behaviour is
                // unchanged; the lookup only checks that no facade sits where emptiness was
                // claimed.
                shadow(FacadeUtils.getFacadeData(getter, pos) == null, getter, pos);
                return guard.get();
            }
            // Boolean.TRUE is returned without reading the thread-local at all.
            return held();
        }
        return guard.get();
    }

    /**
     * Client-side guard answer for callers without a level; decides from the
     * client facade manager alone.
     */
    public static Object guardClient(ThreadLocal<?> guard, BlockPos pos) {
        if (enabled && ClientFacadeManager.isEmpty()) {
            if (SHADOW) {
                // There is no level here, so the mismatch log prints null in its place.
                shadow(ClientFacadeManager.get(pos) == null, null, pos);
                return guard.get();
            }
            return held();
        }
        return guard.get();
    }

    private static Object held() {
        fastExits++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: cablefacades_no_facade_fast_exit: Cable Facades' "
                    + "block-state hooks skip their guard and lookup while no facade can exist");
        }
        return Boolean.TRUE;
    }

    private static void shadow(boolean nothingThere, BlockGetter getter, BlockPos pos) {
        SHADOW_CHECKS.incrementAndGet();
        if (!nothingThere) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: cablefacades_no_facade_fast_exit SHADOW MISMATCH {}: "
                        + "a facade was found at {} in {} where the switch would have skipped the lookup", n, pos, getter);
            }
        }
    }
}
