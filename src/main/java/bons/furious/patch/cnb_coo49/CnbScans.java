/*
 * Holds the on/off switches and configured intervals for Creatures n' Beasts cactem and sporeling
 * entity searches, and reuses a cactem goal's heal search between calls. Each switch is read once
 * from a bons_and_furious system property, and each interval comes from PureConfig with a default
 * and the bounds 1 and 200. healMembers keeps its list, level and use count on the goal through
 * CactemHealScanHolder, and still counts each skipped search in the profiler through countSkipped.
 * announce logs each switch at most once under the class lock.
 */
package bons.furious.patch.cnb_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creatures n' Beasts cactem and sporeling scan switches and intervals.
 */
public final class CnbScans {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean becomeElder = flag("cnbCactemBecomeElderScanInterval");
    public static volatile boolean followElder = flag("cnbCactemFollowElderScanInterval");
    public static volatile boolean heal = flag("cnbCactemHealScanReuse");
    public static volatile boolean trade = flag("cnbCactemTradeScanInterval");
    public static volatile boolean convert = flag("cnbSporelingConvertScanInterval");

    private static volatile boolean announcedElder;
    private static volatile boolean announcedFollow;
    private static volatile boolean announcedHeal;
    private static volatile boolean announcedTrade;
    private static volatile boolean announcedConvert;

    private CnbScans() {}

    /**
     * Any value other than "false", in any case, enables the switch, and an unset property counts
     * as enabled.
     */
    private static boolean flag(String camel) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + camel, "true"));
    }

    /**
     * Each interval sits in its own nested class, so its PureConfig value is read only when that
     * class is first used.
     */
    public static final class BecomeElder {
        public static final int N = PureConfig.intValue("cnb_cactem_become_elder_scan_interval", 20, 1, 200);
        private BecomeElder() {}
    }

    public static final class FollowElder {
        public static final int N = PureConfig.intValue("cnb_cactem_follow_elder_scan_interval", 10, 1, 200);
        private FollowElder() {}
    }

    public static final class Heal {
        public static final int N = PureConfig.intValue("cnb_cactem_heal_scan_reuse", 10, 1, 200);
        private Heal() {}
    }

    public static final class Trade {
        public static final int N = PureConfig.intValue("cnb_cactem_trade_scan_interval", 10, 1, 200);
        private Trade() {}
    }

    public static final class Convert {
        public static final int N = PureConfig.intValue("cnb_sporeling_convert_scan_interval", 10, 1, 200);
        private Convert() {}
    }

    /** Counts a skipped entity search in the profiler as the search would have. */
    public static void countSkipped(Level level) {
        // A null level is skipped rather than counted.
        if (level != null) level.getProfiler().incrementCounter("getEntities");
    }

    /**
     * The heal members in the box. The goal's last search is reused, filtered to the box, for up to
     * Heal.N calls; a removed entity or one in another level forces a fresh search.
     */
    public static List<?> healMembers(CactemHealScanHolder goal, Level level, Class<?> type,
            AABB box, Operation<List<?>> original) {
        // With N of 1 every call would search anyway, so no list is kept.
        if (heal && Heal.N > 1) {
            List<?> kept = goal.bons$cnbCoo49HealList();
            // Reuse needs a kept list from the same level and fewer than N-1 reuses so far. With
            // N=10, a fresh search stores 0, uses 0 through 8 pass, and the tenth call searches
            // again.
            if (kept != null && goal.bons$cnbCoo49HealLevel() == level
                    && goal.bons$cnbCoo49HealUses() < Heal.N - 1) {
                ArrayList<Object> out = new ArrayList<>(kept.size());
                boolean removed = false;
                for (Object o : kept) {
                    // The cast relies on the kept list coming from the original entity search.
                    Entity e = (Entity) o;
                    // One removed or moved member discards the whole kept list, so no stale entity
                    // is returned.
                    if (e.isRemoved() || e.level() != level) { removed = true; break; }
                    // Only kept members are filtered to the current box, so an entity that was not
                    // in the last fresh search is not found until the next one.
                    if (e.getBoundingBox().intersects(box)) out.add(e);
                }
                if (!removed) {
                    // The unfiltered list is stored again, so members outside this box stay
                    // available for later boxes.
                    goal.bons$cnbCoo49KeepHeal(kept, level, goal.bons$cnbCoo49HealUses() + 1);
                    countSkipped(level);
                    return out;
                }
            }
            // A fresh search resets the use count to 0.
            List<?> fresh = original.call(level, type, box);
            goal.bons$cnbCoo49KeepHeal(fresh, level, 0);
            // This read skips the lock once announced, and announce checks the flag again under
            // the lock.
            if (!announcedHeal) announce(3);
            return fresh;
        }
        return original.call(level, type, box);
    }

    /**
     * which picks the switch: 1 become elder, 2 follow elder, 3 heal, 4 trade, and any other value
     * convert.
     */
    public static void announce(int which) {
        synchronized (CnbScans.class) {
            switch (which) {
                case 1 -> {
                    if (announcedElder) return;
                    announcedElder = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_become_elder_scan_interval: cactems look for an elder every {} goal checks after finding one", BecomeElder.N);
                }
                case 2 -> {
                    if (announcedFollow) return;
                    announcedFollow = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_follow_elder_scan_interval: cactems look for an elder to follow every {} goal checks while none is to be followed", FollowElder.N);
                }
                case 3 -> {
                    if (announcedHeal) return;
                    announcedHeal = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_heal_scan_reuse: cactem elders reuse their heal search for {} calls", Heal.N);
                }
                case 4 -> {
                    if (announcedTrade) return;
                    announcedTrade = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_trade_scan_interval: cactem elders look for a dropped totem every {} goal checks while none is found", Trade.N);
                }
                default -> {
                    if (announcedConvert) return;
                    announcedConvert = true;
                    LOGGER.info("Bons and Furious: cnb_sporeling_convert_scan_interval: friendly sporelings look for items to convert every {} goal checks while none is found", Convert.N);
                }
            }
        }
    }

    /**
     * Heal has no getter, since healMembers reads its flag directly.
     */
    public static boolean announcedElder() { return announcedElder; }
    public static boolean announcedFollow() { return announcedFollow; }
    public static boolean announcedTrade() { return announcedTrade; }
    public static boolean announcedConvert() { return announcedConvert; }
}
