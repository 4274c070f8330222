package bons.furious.patch.chimes_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * Wrappers around the phantom searches of the wind chime and the wind bell.
 *
 * <ul>
 *   <li>{@code chimes_phantom_scan_presence_gate}: the searches walk no entity sections while the
 *       level holds no phantom.
 *   <li>{@code chimes_client_phantom_scan_skip}: the client skips the searches while no client-side
 *       phantom has a target.
 *   <li>{@code chimes_phantom_scan_interval}: on the server each block searches once every
 *       {@code n} ticks, with its own offset.
 * </ul>
 *
 * <p>Each has a shadow mode that runs the stock search and checks the result instead.
 */
public final class ChimesScans {
    private ChimesScans() {
    }

    public static final String PRESENCE_KEY = "chimes_phantom_scan_presence_gate";
    public static final String CLIENT_KEY = "chimes_client_phantom_scan_skip";
    public static final String INTERVAL_KEY = "chimes_phantom_scan_interval";

    // Toggles: on unless the system property says "false".
    public static volatile boolean presenceGate = flag("chimesPhantomScanPresenceGate");

    public static volatile boolean clientSkip = flag("chimesClientPhantomScanSkip");

    public static volatile boolean interval = flag("chimesPhantomScanInterval");

    // The shadow modes, read once from system properties.
    public static final boolean SHADOW_PRESENCE = Boolean.getBoolean("bons_and_furious.chimesPhantomScanPresenceGate.shadow");
    public static final boolean SHADOW_CLIENT = Boolean.getBoolean("bons_and_furious.chimesClientPhantomScanSkip.shadow");
    public static final boolean SHADOW_INTERVAL = Boolean.getBoolean("bons_and_furious.chimesPhantomScanInterval.shadow");

    /** Every scan the shadows examined: the denominator for the mismatch count. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Scans the live interval skip would defer that found a phantom with a target. Not counted as a
     * mismatch.
     */
    public static final AtomicLong INTERVAL_DEFERRED = new AtomicLong();

    /** Searches the presence gate marked. */
    public static long markedEmpty;
    /** Searches the client skip marked. */
    public static long markedClient;
    /** Searches the interval skip marked. */
    public static long markedInterval;

    /**
     * True once a client-side phantom has been seen with a target; a one-way latch, after which the
     * client skip stays off for the session.
     */
    public static volatile boolean clientTargetSeen;

    /** Why the client skip stood down for the session, or {@code null} while it stands. */
    public static volatile String clientUnsafe;

    /** 0 = not checked · -1 = the client skip stands down · 1 = the checks passed. */
    private static volatile int verified;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static void announce(int bit, String key, String what) {
        // Fast path: a set bit needs no lock.
        if ((announced & (1 << bit)) != 0) return;
        synchronized (ChimesScans.class) {
            // Checked again under the lock, so only one thread claims the bit and logs it.
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", key, what);
    }

    /** One-shot announcements, one bit each. */
    private static volatile int announced;

    private static void mismatch(String key, String what) {
        long n = SHADOW_MISMATCHES.incrementAndGet();
        // Only the first twenty are logged; the counter holds the rest.
        if (n <= 20) LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}", key, n, what);
    }

    private static String describe(Object entity) {
        if (!(entity instanceof Entity e)) return String.valueOf(entity);
        return e.getClass().getName() + " #" + e.getId();
    }

    public static List presence(Object level, Class<?> searched, Object box, Operation<List> original) {
        if (!presenceGate || searched != Phantom.class || !(level instanceof Level nativeLevel))
            return original.call(level, searched, box);
        int index = Index.PHANTOM_INDEX;
        // A negative index means the count layer is unreachable or does not track Phantom. In that
        // case nothing can be gated.
        if (index < 0) return original.call(level, searched, box);
        if (SHADOW_PRESENCE) {
            // The shadow only checks searches the layer calls empty. Those are the ones the live
            // gate would mark.
            if (EntityPresenceLink.none(nativeLevel, index)) {
                announce(0, PRESENCE_KEY,
                        "SHADOW MODE: the chime and bell phantom searches run in full and are checked");
                List found = original.call(level, searched, box);
                SHADOW_CHECKS.incrementAndGet();
                // The layer says the level holds no phantom; anything but a part entity in the
                // result contradicts it.
                for (Object entity : found) {
                    if (!(entity instanceof PartEntity)) {
                        mismatch(PRESENCE_KEY, "the layer says the level holds no Phantom, the search found " + describe(entity));
                        break;
                    }
                }
                return found;
            }
            // A level with a phantom keeps the stock search.
            return original.call(level, searched, box);
        }
        // Whether the search may be marked is the walk layer's call.
        if (!EntityPresenceLink.markEmpty(PRESENCE_KEY, level, searched, index))
            return original.call(level, searched, box);
        // Counted only when the walk layer agreed to mark.
        synchronized (ChimesScans.class) {
            markedEmpty++;
        }
        announce(1, PRESENCE_KEY,
                "wind chime and wind bell phantom searches walk no entity sections while the level holds no phantom");
        // The mark is set just before the search, and the finally removes it even if the search
        // throws. This way it never outlives this one call.
        try {
            return original.call(level, searched, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    public static List clientSkip(Object level, Class<?> searched, Object box, Operation<List> original) {
        // noClientTargets goes last because it may run the one-time verification. The cheaper
        // tests decide most calls first.
        if (!clientSkip || searched != Phantom.class || !(level instanceof Level nativeLevel)
                || !nativeLevel.isClientSide || !noClientTargets())
            return original.call(level, searched, box);
        if (SHADOW_CLIENT) {
            announce(2, CLIENT_KEY,
                    "SHADOW MODE: the client's chime and bell phantom searches run in full and are checked");
            List found = original.call(level, searched, box);
            SHADOW_CHECKS.incrementAndGet();
            // Only a Mob with a target contradicts the skip.
            for (Object entity : found) {
                if (entity instanceof net.minecraft.world.entity.Mob mob && mob.getTarget() != null) {
                    mismatch(CLIENT_KEY, "a client-side phantom has a target: " + describe(entity) + " -> " + describe(mob.getTarget()));
                    break;
                }
            }
            return found;
        }
        // A refusal from the walk layer leaves the search stock and uncounted.
        if (!EntityPresenceLink.markUnused(CLIENT_KEY, level, searched))
            return original.call(level, searched, box);
        markedClient++;
        announce(3, CLIENT_KEY,
                "the client skips the wind chime and wind bell phantom searches (no client-side phantom has a target)");
        try {
            return original.call(level, searched, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    public static boolean noClientTargets() {
        // No client-side phantom has been seen with a target and nothing made the skip stand down.
        if (clientTargetSeen) return false;
        if (clientUnsafe != null) return false;
        int v = verified;
        // Verification runs lazily on the first use. After that the cached verdict is read without
        // locking.
        if (v == 0) v = verify();
        return v > 0;
    }

    /**
     * Checks once per session that the Mob class was examined, that its target field is private and
     * that no later mixin was applied to Mob; any failure makes the client skip stand down.
     */
    private static synchronized int verify() {
        // Re-reads under the lock so that only the first caller runs the checks.
        if (verified != 0) return verified;
        // a missing verdict means the Mob class was never examined: fail closed
        String why = ChimesPlugin.mobVerdict;
        if (why == null) why = "the look at the Mob class did not run";
        // An empty string means a check passed. Each later check runs only if all earlier ones
        // passed, so the first reason found is the one kept.
        if (why.isEmpty()) why = fieldWidened();
        if (why.isEmpty()) why = laterMobMixins();
        // standDown runs before verified is published as -1.
        if (!why.isEmpty()) { standDown(why); verified = -1; } else verified = 1;
        return verified;
    }

    public static String fieldWidened() {
        try {
            int mod = Mob.class.getDeclaredField("target").getModifiers();
            return Modifier.isPrivate(mod) ? "" : "Mob's target field is not private here (" + Modifier.toString(mod) + ")";
        } catch (Throwable t) {
            return "Mob's target field could not be inspected (" + t + ")";
        }
    }

    public static String laterMobMixins() {
        try {
            int ours = ChimesPlugin.watchPriority;
            for (IMixinInfo mi : ClassInfo.forName("net/minecraft/world/entity/Mob").getAppliedMixins()) {
                // The patch's own mixins on Mob are not counted against it.
                if (mi.getClassName().startsWith("bons.furious.mixin.chimes_coo49.")) continue;
                // Equal priority also counts as applied after the look at the field.
                if (mi.getPriority() >= ours)
                    return "the mixin " + mi.getClassName() + " (priority " + mi.getPriority()
                            + ") was applied to Mob after the look at its target field";
            }
            return "";
        } catch (Throwable t) {
            return "the mixins applied to Mob could not be listed (" + t + ")";
        }
    }

    static void standDown(String why) {
        boolean first;
        synchronized (ChimesScans.class) {
            // Only the first trip of either latch is logged. clientUnsafe keeps the first reason
            // given.
            first = clientUnsafe == null && !clientTargetSeen;
            if (clientUnsafe == null) clientUnsafe = why;
        }
        // Logged outside the lock.
        if (first) LOGGER.info("Bons and Furious: {} steps aside for the rest of the session: {}; the client searches as Chimes does", CLIENT_KEY, why);
    }

    /**
     * Called when a Mob's target is set: a client-side phantom getting a target sets
     * {@link #clientTargetSeen}.
     */
    public static void targetSet(Mob mob, Object target) {
        // The cheap checks come first; most calls end here.
        if (target == null || clientTargetSeen || !(mob instanceof Phantom)) return;
        Level level = mob.level();
        if (level == null || !level.isClientSide) return;
        boolean first;
        synchronized (ChimesScans.class) {
            // Shares the one-log rule with standDown. A session already stood down for another
            // reason logs nothing more here.
            first = !clientTargetSeen && clientUnsafe == null;
            clientTargetSeen = true;
        }
        if (first) LOGGER.info("Bons and Furious: {} steps aside for the rest of the session: a client-side phantom got a target ({}); the client searches as Chimes does", CLIENT_KEY, mob.getClass().getName());
    }

    /** Per class: true when no class between it and Mob declares {@code getTarget}. */
    public static final ClassValue<Boolean> PLAIN_TARGET = new ClassValue<Boolean>() {
        @Override protected Boolean computeValue(Class<?> type) {
            // The walk stops before Mob, so Mob's own getTarget never counts. For a class outside
            // Mob's hierarchy it runs up to Object.
            for (Class<?> c = type; c != null && c != Mob.class; c = c.getSuperclass())
                if (declares(c, "getTarget")) return Boolean.FALSE;
            return Boolean.TRUE;
        }
    };

    static boolean declares(Class<?> c, String name) {
        try {
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == 0 && !m.isBridge()) return true;
            return false;
        } catch (Throwable t) {
            return true; // a class that cannot be inspected counts as declaring it
        }
    }

    /**
     * Called when a phantom is constructed: a phantom class that overrides {@code getTarget} makes
     * the client skip stand down.
     */
    public static void phantomConstructed(Class<?> type) {
        // Once stood down, constructions need no more inspection.
        if (clientUnsafe != null) return;
        // ClassValue caches the answer, so each class is reflected on only once.
        if (PLAIN_TARGET.get(type) == Boolean.FALSE)
            standDown("the phantom class " + type.getName() + " overrides getTarget");
    }

    /**
     * The interval skip, server-side only: a block's phantom search runs as stock on its own
     * cadence tick and is marked unused on the ticks between.
     */
    public static List interval(Object level, BlockPos pos, Class<?> searched, Object box, Operation<List> original) {
        if (!interval || searched != Phantom.class || !(level instanceof Level nativeLevel)
                || nativeLevel.isClientSide || pos == null)
            return original.call(level, searched, box);
        int n = Interval.N;
        // With n of 1 every tick is a scan tick. Otherwise only the off-cadence ticks reach the
        // skip below.
        if (n <= 1 || scanTick(nativeLevel.getGameTime(), pos, n))
            return original.call(level, searched, box);
        if (SHADOW_INTERVAL) {
            // Counts the skipped scans that found a phantom with a target.
            List found = original.call(level, searched, box);
            // A skipped scan is not a mismatch, because it only postpones the search to the
            // block's next scan tick.
            for (Object entity : found)
                if (entity instanceof net.minecraft.world.entity.Mob mob && mob.getTarget() != null) {
                    INTERVAL_DEFERRED.incrementAndGet();
                    break;
                }
            return found;
        }
        if (!EntityPresenceLink.markUnused(INTERVAL_KEY, level, searched))
            return original.call(level, searched, box);
        markedInterval++;
        announce(4, INTERVAL_KEY,
                "wind chimes and wind bells search for phantoms every " + n + " ticks (each with its own offset)");
        try {
            return original.call(level, searched, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * Whether the block searches on this tick: once every {@code n} ticks, shifted by the block's
     * offset. {@code floorMod} keeps the residue non-negative for any game time.
     */
    public static boolean scanTick(long gameTime, BlockPos pos, int n) {
        // Gives true once every n ticks. With n = 4 and an offset of 3, the residue (t + 3) mod 4
        // is 0 at t = 1, 5, 9, and so on. floorMod keeps this true when the sum is negative.
        return Math.floorMod(gameTime + offset(pos, n), (long) n) == 0;
    }

    /** The block's phase in {@code [0, n)}, from a hash of its packed position. */
    public static int offset(BlockPos pos, int n) {
        long p = pos.asLong();
        // Folds both halves of the packed position into an int, then multiplies. The int product
        // wraps, so nearby blocks tend to land on different phases.
        int h = (int) (p ^ (p >>> 32)) * 0x9E3779B9;
        // The h >>> 16 step mixes the high bits into the low ones. floorMod keeps the result in
        // [0, n) even when h is negative.
        return Math.floorMod(h ^ (h >>> 16), n);
    }

    /**
     * A holder class, so the config is read on first use rather than when ChimesScans loads. The
     * value is clamped to 1..100 and defaults to 4.
     */
    private static final class Interval {
        /** Read from the config on the first use. */
        static final int N = PureConfig.intValue(INTERVAL_KEY, 4, 1, 100);

        private Interval() {
        }
    }

    /**
     * A holder class, so the count layer is asked only when the presence gate first runs. The
     * value is -1 when the layer is unreachable.
     */
    private static final class Index {
        /** Resolved on the first use. */
        static final int PHANTOM_INDEX = EntityPresenceLink.trackedIndex(PHANTOM);

        private Index() {
        }
    }

    public static final String PHANTOM = "net.minecraft.world.entity.monster.Phantom";

    private static boolean flag(String name) {
        // An unset property, or any value but "false" in any case, leaves the toggle on.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }
}
