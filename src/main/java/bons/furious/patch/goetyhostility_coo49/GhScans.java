package bons.furious.patch.goetyhostility_coo49;

import com.Polarice3.Goety.api.entities.IOwned;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Two scans of goetyhostility:
 *
 * Squall Golem — while the golem has a target, its wake-up entity scan runs marked as unused, so
 * the entity walk can be skipped.
 *
 * Wildfire — the drop probe checks up to 8 block states below the boss and stops at the first
 * solid one.
 */
public final class GhScans {

    static final String SQUALL_KEY = "goetyhostility_squall_golem_scan_skip";
    static final String PROBE_KEY = "goetyhostility_wildfire_drop_probe_lean";

    public static volatile boolean squall = flag("goetyhostilitySquallGolemScanSkip");
    public static volatile boolean probe = flag("goetyhostilityWildfireDropProbeLean");

    public static long marked;
    public static long probes;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedSquall;
    private static volatile boolean announcedProbe;

    private GhScans() {}

    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /**
     * The Squall Golem's wake-up scan. Only an Enemy that is not an owned summon and keeps Mob's
     * getTarget qualifies; with a target set, the scan is bracket-marked as unused (see
     * EntityWalks).
     */
    public static List squallScan(Object golem, Level level, Class<?> searched, Object box,
                                  Operation<List> original) {
        // Cheap checks run first and markUnused last: once it answers true, the scan must go
        // through the bracket below, whose finally clears the mark.
        if (!squall || !(golem instanceof Mob mob)
                || !pure(golem.getClass()) || mob.getTarget() == null
                || !EntityPresenceLink.markUnused(SQUALL_KEY, level, searched)) {
            return original.call(level, searched, box);
        }
        marked++;
        if (!announcedSquall) {
            announcedSquall = true;
            LOGGER.info("Bons and Furious: {}: a Squall Golem with a target no longer walks the"
                    + " entities around it for a wake-up check whose answer it ignores", SQUALL_KEY);
        }
        try {
            return original.call(level, searched, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * One-entry cache for the last class found pure; a class found not pure asks PURE_LOOP every
     * time.
     */
    private static Class<?> pureClass;

    /** An Enemy class that is not IOwned and whose getTarget is declared by Mob. */
    private static final ClassValue<Boolean> PURE_LOOP = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            try {
                // getMethod finds public methods, inherited ones included. A declaring class of
                // Mob means no subclass overrides getTarget; a missing method lands in the catch
                // and answers false.
                return Enemy.class.isAssignableFrom(c)
                        && !IOwned.class.isAssignableFrom(c)
                        && c.getMethod("getTarget").getDeclaringClass()
                        == Mob.class;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    private static boolean pure(Class<?> c) {
        if (c == pureClass) return true;
        if (!PURE_LOOP.get(c)) return false;
        pureClass = c;
        return true;
    }

    /**
     * The Wildfire's drop probe: true when the boss's block and the 7 below it are all air,
     * stopping at the first solid block.
     */
    public static boolean steepDropBelow(Entity boss) {
        if (!announcedProbe) {
            announcedProbe = true;
            LOGGER.info("Bons and Furious: {}: the Wildfire's drop probe stops at the first solid"
                    + " block", PROBE_KEY);
        }
        probes++;
        Level level = boss.level();
        BlockPos at = boss.blockPosition();
        int x = at.getX(), y = at.getY(), z = at.getZ();
        // One mutable position is reused for all eight reads instead of a new BlockPos each step.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Checks y down to y - 7: a boss at y 64 reads 64 through 57, and the first non-air block
        // answers false.
        for (int i = 0; i < 8; i++) {
            if (!level.getBlockState(pos.set(x, y - i, z)).isAir()) return false;
        }
        return true;
    }
}
