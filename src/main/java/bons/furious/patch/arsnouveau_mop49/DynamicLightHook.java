/*
 * Combines a block light value with Ars Nouveau's dynamic light. When the light manager says
 * dynamic light should update and the block at the position does not render as solid, the result
 * comes from the manager's lightmap with dynamic light folded in. In every other case the incoming
 * value is returned unchanged.
 */
package bons.furious.patch.arsnouveau_mop49;

import com.hollingsworth.arsnouveau.common.light.LightManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ars Nouveau's dynamic light applied to a block light value, returned
 * directly instead of through a callback object.
 */
public final class DynamicLightHook {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    static {
        LOGGER.info("Bons and Furious: arsnouveau_dynamic_light_hook_lean: Ars Nouveau's dynamic light reads the block light without a callback object");
    }

    private DynamicLightHook() {
    }

    public static int light(int light, BlockAndTintGetter level, BlockPos pos) {
        if (!LightManager.shouldUpdateDynamicLight()) {
            return light;
        }
        if (!level.getBlockState(pos).isSolidRender(level, pos)) {
            return LightManager.getLightmapWithDynamicLight(pos, light);
        }
        return light;
    }
}
