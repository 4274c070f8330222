/*
 * Reads the strongest redstone signal reaching a modular router from its six neighbours, skipping
 * each side that the router's extension data gives a positive extruder distance, and logs a notice
 * on first use.
 */
package bons.furious.patch.modularrouters_coo49;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;
import me.desht.modularrouters.util.MiscUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.apache.logging.log4j.LogManager;

/**
 * The modular router's redstone read: the strongest signal over its six sides, skipping every
 * side whose extruder distance in the router's extension data is positive.
 */
public final class RouterExtruderSides {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.modularroutersExtruderSideFastPath", "true"));

    private RouterExtruderSides() {}

    public static int power(ModularRouterBlockEntity router, BlockPos pos) {
        if (!announced) {
            announce();
        }
        int power = 0;
        for (Direction facing : MiscUtil.DIRECTIONS) {
            CompoundTag ext = router.getExtensionData();
            // An empty tag reads every side; otherwise a missing key reads as 0, so only a side
            // with a positive distance is skipped.
            if (ext.isEmpty() || ext.getInt("ExtruderDist" + facing) <= 0) {
                int p = router.nonNullLevel().getSignal(pos.relative(facing), facing);
                // 15 is the redstone maximum, so no later side can beat it: sides reading 3 then
                // 15 return 15 without reading the rest.
                if (p >= 15) return p;
                if (p > power) power = p;
            }
        }
        // Stays 0 when every side is skipped or unpowered.
        return power;
    }

    private static volatile boolean announced;

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: modularrouters_extruder_side_fast_path applies (a router without extruder data reads its six redstone sides without the per-side key lookups)");
    }
}
