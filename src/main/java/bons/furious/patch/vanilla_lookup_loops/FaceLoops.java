package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * The gate and loop for {@code vanilla_multiface_face_loop}: multiface face checks as a plain loop
 * over the directions instead of a stream per call.
 */
public final class FaceLoops {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.multifaceFaceLoop=false} runs the stock stream. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.multifaceFaceLoop", "true"));

    private static volatile boolean announced;

    private FaceLoops() {}

    /**
     * Whether any of the directions has its face present ({@code wanted} true) or absent
     * ({@code wanted} false) on the state.
     */
    public static boolean any(BlockState state, Direction[] directions, boolean wanted) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_multiface_face_loop applies (multiface face checks without a stream per call)");
        }
        // An empty array returns false. With wanted false, this answers whether any listed face is
        // missing.
        for (Direction direction : directions) {
            if (MultifaceBlock.hasFace(state, direction) == wanted) return true;
        }
        return false;
    }
}
