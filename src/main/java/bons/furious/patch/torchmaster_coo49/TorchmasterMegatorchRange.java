package bons.furious.patch.torchmaster_coo49;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.xalcon.torchmaster.Torchmaster;
import net.xalcon.torchmaster.logic.IDistanceLogic;
import net.xalcon.torchmaster.platform.Services;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Torchmaster - "Megatorches: Distance-check before the entity blocklist".
 *
 * <p>Tests a mega torch's cubic range first and consults the entity block list only for
 * positions inside it.
 *
 * <p>Kill switch: {@code -Dbons_and_furious.torchmasterMegatorchRangeFirst=false}.
 */
public final class TorchmasterMegatorchRange {
    /**
     * Any value other than "false", in any case, keeps the patch on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.torchmasterMegatorchRangeFirst", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private TorchmasterMegatorchRange() {}

    /**
     * @return whether the mega torch at {@code torch} blocks {@code entityType} at {@code pos}:
     *         false outside its range, otherwise whether the block list contains the entity
     */
    public static boolean shouldBlock(final EntityType<?> entityType, final Vec3 pos, final BlockPos torch) {
        // The range test runs first, so the registry lookup happens only for positions the torch
        // could cover. Both must hold to block, so the answer is the same in either order.
        if (!IDistanceLogic.Cubic.isPositionInRange(pos.x, pos.y, pos.z, torch,
                Services.PLATFORM.getConfig().getMegaTorchRadius())) {
            // The notice is logged on the first out-of-range position, which is the first time the
            // reordered check skips a lookup.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: torchmaster_megatorch_range_first applies (mega torches test the distance before the entity block list)");
            }
            return false;
        }
        return Torchmaster.MegaTorchFilterRegistry.containsEntity(EntityType.getKey(entityType));
    }
}
