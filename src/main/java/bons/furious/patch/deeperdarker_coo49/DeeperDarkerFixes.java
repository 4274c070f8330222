package bons.furious.patch.deeperdarker_coo49;

import com.kyanite.deeperdarker.content.DDBlocks;
import com.kyanite.deeperdarker.content.blocks.SculkJawBlock;
import com.kyanite.deeperdarker.util.DDTags;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fixes for Deeper and Darker's block-break handler and its sculk jaws, each behind
 * its own system property.
 */
public final class DeeperDarkerFixes {

    /**
     * Properties are read once when the class loads; any value but "false" (any case) leaves a fix
     * on, and the volatile fields can be flipped at runtime.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Return early for the block-break calls that do nothing. */
    public static volatile boolean breakFirst = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.deeperdarkerBreakBlockFirst", "true"));
    /** Open jaws spare creative or crouching players and sculk monsters. */
    public static volatile boolean jawGuards = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.deeperdarkerSculkJawInsideGuards", "true"));
    /** A sculk jaw bites once per close. */
    public static volatile boolean jawSingle = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.deeperdarkerSculkJawSingleBite", "true"));

    /**
     * One bit per fix: 1 break-first, 2 jaw guards, 4 single bite. Each bit is set once and never
     * cleared.
     */
    private static volatile int announced;

    private DeeperDarkerFixes() {}

    /**
     * True for every block other than crystallized amber, ice lily and ancient vase,
     * the only blocks the block-break handler acts on.
     */
    public static boolean irrelevantBreak(BlockState state) {
        // A disabled fix or a null state returns false, so the handler runs its full body.
        if (!breakFirst || state == null) return false;
        if (state.is(DDBlocks.CRYSTALLIZED_AMBER)
                || state.is(DDBlocks.ICE_LILY)
                || state.is(DDBlocks.ANCIENT_VASE)) {
            return false;
        }
        // Reached only for blocks the handler ignores. It logs on the first such call.
        announce(1, "deeperdarker_break_block_first",
                "Deeper and Darker's block-break handler returns at once for "
                        + "blocks it does not handle");
        return true;
    }

    /** True for creative or crouching players and for monsters tagged as sculk. */
    public static boolean jawExempt(Entity entity) {
        if (!jawGuards) return false;
        // A null entity matches neither pattern and is not exempt.
        boolean exempt = (entity instanceof Player p && (p.isCreative() || p.isCrouching()))
                || (entity instanceof Monster m && m.getType().is(DDTags.Misc.SCULK));
        if (exempt) announce(2, "deeperdarker_sculk_jaw_inside_guards",
                "open sculk jaws spare whom their bite spares");
        return exempt;
    }

    /** True when the jaw is already biting. */
    public static boolean jawBiting(BlockState state) {
        // With the fix off this is always false, whatever the block state.
        if (!jawSingle || !state.getValue(SculkJawBlock.BITING)) return false;
        announce(4, "deeperdarker_sculk_jaw_single_bite",
                "a sculk jaw bites once per close");
        return true;
    }

    private static void announce(int bit, String key, String what) {
        // Logs each fix once, even when called from several threads.
        if ((announced & bit) != 0) return;
        // The bit is rechecked under the lock, so exactly one caller sets it and logs. The
        // unlocked check only avoids the lock once the bit is set.
        synchronized (DeeperDarkerFixes.class) {
            if ((announced & bit) != 0) return;
            announced |= bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", key, what);
    }
}
