package bons.furious.patch.touchnmotion_c49;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Touch'n Motion - "Ground probes walk the ray directly".
 *
 * <p>Collider, no-fluid probes made inside an open frame get a shared inert {@code ClipContext};
 * {@link #clip} then walks the ray itself with {@code BlockGetter.traverseBlocks}, building one
 * {@code CollisionContext} per entity, level and frame. Levels whose class has its own
 * {@code clip(ClipContext)} or {@code getFluidState(BlockPos)}, or a setup where another mod
 * changes {@code ClipContext} or {@code BlockGetter}, keep the shipped path; this is logged once
 * per level class.
 */
public final class TnmProbe {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.touchnmotionGroundProbeDirect", "true"));

    /**
     * Debug: also run the shipped {@code Level.clip} per probe, compare the two
     * {@code BlockHitResult}s and return the shipped one.
     */
    public static final boolean SHADOW = java.lang.Boolean.getBoolean("bons_and_furious.touchnmotionGroundProbeDirect.shadow");
    /** Debug counters: probes checked against the shipped method, and how many disagreed. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Probes walked directly. */
    public static long walked;

    /** Probes handed to {@code Level.clip} because the level differs from the one checked. */
    public static long shipped;

    /** Our own clip mixin: a {@code clip} merged from it does not count as the level's own. */
    static final String OWN_CLIP = "bons.furious.mixin.vanilla_raycast.LevelClipMixin";

    /** Between {@link #context} and {@link #clip}: the arguments of the pending probe. */
    private static Vec3 pendingFrom;

    private static Vec3 pendingTo;
    private static Entity pendingEntity;
    private static Level pendingLevel;
    private static boolean pendingMemo;

    private static Entity ccEntity;
    private static Level ccLevel;
    private static int ccFrame;
    private static CollisionContext cc;

    /**
     * State of the current walk, handed to {@code BlockGetter.traverseBlocks}.
     */
    static final class Probe {
        Vec3 from;
        Vec3 to;
        Level level;
        CollisionContext context;
        /** Resolve cube states through the frame's memo too. */
        boolean memo;

        /** Set across the traversal, so probes made during it take the shipped path. */
        boolean busy;
    }

    /**
     * A single shared walk state, so walks cannot nest. The busy flag sends probes made during a
     * walk down the shipped path.
     */
    private static final Probe PROBE = new Probe();

    /**
     * Returned by {@link #context} in place of a real context when the probe will be walked
     * directly.
     */
    public static final ClipContext INERT =
            new ClipContext(Vec3.ZERO, Vec3.ZERO, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());

    /**
     * One-entry cache of the last level class and its verdict.
     */
    private static Class<?> lastClass;

    /**
     * A one-entry cache written without locking, which is acceptable because context only reaches
     * it on the frame's thread.
     */
    private static boolean lastOk;
    private static volatile boolean announced;

    /**
     * Whether no other mod merges methods into {@code ClipContext} or {@code BlockGetter}.
     */
    private static final boolean CONTEXT_PLAIN = plain(ClipContext.class) && plain(BlockGetter.class);

    /**
     * Per level class: its problem, or "" when it can be walked directly. A problem is logged
     * once when first found.
     */
    private static final ClassValue<String> LEVEL = new ClassValue<>() {
        @Override
        protected String computeValue(final Class<?> type) {
            final String why = levelProblem(type);
            // The empty string marks an eligible class, so context only needs isEmpty.
            if (why == null) return "";
            LOGGER.warn("Bons and Furious: touchnmotion_ground_probe_direct steps aside for {}: {}; its probes run as shipped", type.getName(), why);
            return why;
        }
    };

    /** Call sites, for {@link #context}. */
    public static final int STRIDE = 0;

    public static final int FLOOR = 1;
    public static final int MEMO_SITE = 2;

    private TnmProbe() {}

    /**
     * Stash the probe's arguments and hand back {@link #INERT} when the probe can be walked
     * directly; otherwise build the real {@code ClipContext}.
     */
    public static ClipContext context(
            final Vec3 from,
            final Vec3 to,
            final ClipContext.Block block,
            final ClipContext.Fluid fluid,
            final Entity owner,
            final int site) {
        // A direct walk reads collider shapes and no fluids, needs an owner for owner.level() and
        // CollisionContext.of, and must not start inside another walk.
        if (
            enabled &&
            block == ClipContext.Block.COLLIDER && fluid == ClipContext.Fluid.NONE &&
            owner != null && TnmFrame.here() && !PROBE.busy &&
            (site != MEMO_SITE || TnmMemo.enabled)
        ) {
            /* Eligibility is decided per level class. */
            final Level level = owner.level();
            boolean ok = false;
            if (level != null) {
                final Class<?> type = level.getClass();
                // The same level class usually repeats, so the ClassValue lookup runs only when it
                // changes.
                if (type == lastClass) ok = lastOk;
                else {
                    ok = LEVEL.get(type).isEmpty();
                    lastOk = ok;
                    lastClass = type;
                }
            }
            if (ok) {
                pendingFrom = from;
                pendingTo = to;
                pendingEntity = owner;
                pendingLevel = level;
                // Only FLOOR probes read through the memo, and only once it is armed and enabled.
                // STRIDE and MEMO_SITE probes read the world.
                pendingMemo = site == FLOOR && TnmFrame.memoArmed && TnmMemo.enabled;
                return INERT;
            }
        }
        return new ClipContext(from, to, block, fluid, owner);
    }

    /**
     * Answer the stashed probe: walked directly when {@code level} is the one checked in
     * {@link #context}, through {@code Level.clip} otherwise.
     */
    public static BlockHitResult clip(final Level level) {
        final Vec3 from = pendingFrom;
        final Vec3 to = pendingTo;
        final Entity owner = pendingEntity;
        final Level checked = pendingLevel;
        final boolean memo = pendingMemo;
        // The stash is cleared before the walk, so no entity or level stays referenced even if the
        // walk throws.
        pendingTo = pendingFrom = null;
        pendingEntity = null;
        pendingLevel = null;
        // Eligibility was checked for the owner's level only. Any other level gets the shipped
        // clip with a rebuilt context.
        if (level != checked) {
            shipped++;
            return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        }
        if (SHADOW) {
            /* Walk and ask the shipped way, compare, and serve the shipped answer. */
            final BlockHitResult ours = walk(level, from, to, owner, memo);
            final BlockHitResult theirs = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            shadow(ours, theirs);
            // The shipped answer is served, so behavior is unchanged while the walk is verified,
            // at the cost of two walks per probe.
            return theirs;
        }
        return walk(level, from, to, owner, memo);
    }

    /**
     * Walks the ray block by block, with the collision context built once per entity, level
     * and frame.
     */
    static BlockHitResult walk(
            final Level level,
            final Vec3 from,
            final Vec3 to,
            final Entity owner,
            final boolean memo) {
        if (!announced) announce();
        final int currentFrame = TnmFrame.frame;
        // The same entity, level and frame reuse one context. TnmMemo.collision compares contexts
        // by identity, so this reuse is what lets its shapes hit.
        if (owner != ccEntity || level != ccLevel || currentFrame != ccFrame) {
            final CollisionContext context = CollisionContext.of(owner);
            cc = context;
            ccEntity = owner;
            ccLevel = level;
            ccFrame = currentFrame;
        }
        final Probe probe = PROBE;
        probe.from = from;
        probe.to = to;
        probe.level = level;
        probe.context = cc;
        probe.memo = memo;
        // Drops entries from another level or frame before the walk reads any.
        if (memo) TnmMemo.begin(level);
        probe.busy = true;
        try {
            walked++;
            return BlockGetter.traverseBlocks(from, to, probe, TnmProbe::step, TnmProbe::miss);
        } finally {
            // Reset even when the walk throws, or every later probe would take the shipped path.
            probe.busy = false;
        }
    }

    private static BlockHitResult step(final Probe probe, final net.minecraft.core.BlockPos pos) {
        final Level level = probe.level;
        final BlockState state;
        final VoxelShape shape;
        if (probe.memo) {
            final TnmMemo.Entry entry = TnmMemo.entry(level, pos);
            state = entry.state;
            shape = TnmMemo.collision(entry, level, pos, probe.context);
        } else {
            state = level.getBlockState(pos);
            shape = ClipContext.Block.COLLIDER.get(state, level, pos, probe.context);
        }
        // A null result lets traverseBlocks move on to the next block. A hit ends the walk.
        return level.clipWithInteractionOverride(probe.from, probe.to, pos, shape, state);
    }

    private static BlockHitResult miss(final Probe probe) {
        // The face points back toward the start. For example, a ray from y=64 down to y=62 gives
        // delta (0, 2, 0) and so UP.
        final Vec3 delta = probe.from.subtract(probe.to);
        return BlockHitResult.miss(probe.to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(probe.to));
    }

    /**
     * Called when the frame closes: keeps no entity, level or context reachable between frames.
     */
    static void release() {
        ccEntity = null;
        ccLevel = null;
        cc = null;
        final Probe probe = PROBE;
        // Drops the last walk's references. busy is left as is because the finally in walk has
        // already cleared it.
        probe.to = probe.from = null;
        probe.level = null;
        probe.context = null;
        pendingTo = pendingFrom = null;
        pendingEntity = null;
        pendingLevel = null;
    }

    /**
     * @return why {@code type} cannot be walked directly, or {@code null} if it can
     */
    static String levelProblem(final Class<?> type) {
        if (!CONTEXT_PLAIN) return "another mod changes ClipContext or BlockGetter";
        if (!Level.class.isAssignableFrom(type)) return "not a Level";
        try {
            // Climbs from the level class up to Level. Methods above Level are never inspected.
            for (Class<?> node = type; node != null; node = node.getSuperclass()) {
                for (final java.lang.reflect.Method method : node.getDeclaredMethods()) {
                    // Both clip(ClipContext) and getFluidState(BlockPos) take exactly one
                    // parameter.
                    if (method.getParameterCount() != 1) continue;
                    final String name = method.getName();
                    if (name.equals("clip") && method.getParameterTypes()[0] == ClipContext.class) {
                        /* A clip merged from our own mixin is fine; any other is the level's own. */
                        final MixinMerged merged = method.getAnnotation(MixinMerged.class);
                        if (merged == null || !OWN_CLIP.equals(merged.mixin())) {
                            return node.getName() + " has its own clip" + (merged != null ? " (from " + merged.mixin() + ")" : "");
                        }
                    } else if (node != Level.class && name.equals("getFluidState")
                            && method.getParameterTypes()[0] == BlockPos.class) {
                        return node.getName() + " has its own getFluidState";
                    }
                }
                if (node == Level.class) return null;
            }
            return null;
        } catch (final Throwable error) {
            // getDeclaredMethods can fail while loading referenced classes. The level then steps
            // aside, with the error as the reason.
            return "its class could not be inspected (" + error + ")";
        }
    }

    /**
     * Whether no method of {@code type} was merged in by a mixin from outside this mod.
     */
    static boolean plain(final Class<?> type) {
        // Methods merged by this mod's own mixins do not count as outside changes.
        final String owner = "bons.furious.";
        try {
            for (final java.lang.reflect.Method method : type.getDeclaredMethods()) {
                final MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged != null && !merged.mixin().startsWith(owner)) return false;
            }
            return true;
        } catch (final Throwable error) {
            // A class that cannot be inspected counts as changed, which sends every level down the
            // shipped path.
            return false;
        }
    }

    private static void shadow(final BlockHitResult ours, final BlockHitResult theirs) {
        SHADOW_CHECKS.incrementAndGet();
        // The hits are compared through their key strings: type, location, face, block position
        // and inside flag.
        if (key(ours).equals(key(theirs))) return;
        final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
        // Only the first 20 mismatches are logged. The counter keeps counting after that.
        if (mismatches <= 20) {
            LOGGER.warn("Bons and Furious: touchnmotion_ground_probe_direct shadow mismatch #{}: {} where the shipped probe answered {}",
                    mismatches, key(ours), key(theirs));
        }
    }

    static String key(final BlockHitResult hit) {
        return hit == null ? "null" : hit.getType() + " " + hit.getLocation() + " " + hit.getDirection() + " " + hit.getBlockPos() + " " + hit.isInside();
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: touchnmotion_ground_probe_direct applies (Touch'n Motion's ground probes walk the ray with one collision context per player and frame){}",
                SHADOW ? " - shadow verification on" : "");
    }
}
