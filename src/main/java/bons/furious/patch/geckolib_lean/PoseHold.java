/*
 * Avoids re-running GeckoLib bone animation for entities that are small on screen: when the
 * original already ran for the same instance in the current game tick, the bone values captured
 * after that run are written back instead. tick wraps the original call. candidate filters by
 * entity kind and projected pixel height; holdable accepts a capture only if it is from this tick,
 * marked steady and tied to the processor's current epoch; restore replays it. Otherwise the
 * original runs and afterRun records a fresh capture. Captures are keyed by instance id and pruned
 * periodically; shadow mode always runs and measures what holding would have changed.
 */
package bons.furious.patch.geckolib_lean;

import bons.furious.mixin.geckolib_lean.AnimationControllerTickOffsetAccessor;
import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.Tags;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class PoseHold {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * The switch is on unless the property is "false", ignoring case.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.geckolibDistantPoseHold", "true"));

    // Shadow mode: never hold, but compare each re-run against the pose that would have
    // been held and record the largest difference seen
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.geckolibDistantPoseHold.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    // Largest shadow difference in thousandths (positions measured in blocks)
    public static final AtomicLong SHADOW_MAX_DELTA_MILLI = new AtomicLong();

    /**
     * HELD and RAN are incremented only after tick's render-thread check has passed.
     */
    public static long HELD;

    public static long RAN;

    /**
     * This is the height in window pixels below which an entity counts as small; see isSmall.
     */
    public static final int PIXELS = PureConfig.intValue("geckolib_distant_pose_hold", 24, 1, 256);

    /**
     * This is evaluated once, when the class loads; while it is true, tick always runs the
     * original.
     */
    private static final boolean OPTIMIZER = optimizerPresent();

    /**
     * Holds m11 of the last perspective projection seen, the cotangent of half the vertical field
     * of view, and stays 0 until one is seen.
     */
    private static float lastCot;

    private static boolean announced;

    /**
     * Holds one snapshot per instance: bones in registration order, nine floats per bone at
     * values[i*9] (rotation XYZ, position XYZ, scale XYZ), and a flag byte per bone (1 rotation, 2
     * position, 4 scale changed). tick starts at Long.MIN_VALUE and holdable starts false, so a
     * new capture is never held.
     */
    public static final class Capture {
        long tick = Long.MIN_VALUE;
        int epoch;
        boolean holdable;
        GeoBone[] bones = new GeoBone[0];
        float[] values = new float[0];
        byte[] flags = new byte[0];
    }

    public static final class Captures {
        final Long2ObjectOpenHashMap<Capture> byInstance = new Long2ObjectOpenHashMap<>();
        long lastPrune = Long.MIN_VALUE;

        public int size() {
            return byInstance.size();
        }
    }

    private PoseHold() {
    }

    /**
     * Matches the mod id or display name against the optimizer strings; any failure while reading
     * the mod list counts as absent.
     */
    private static boolean optimizerPresent() {
        try {
            for (ModInfo mod : LoadingModList.get().getMods()) {
                String id = mod.getModId().toLowerCase(Locale.ROOT);
                String name = String.valueOf(mod.getDisplayName()).toLowerCase(Locale.ROOT);

                if (name.contains("animation optimizer") || id.contains("animation_optimizer") || id.contains("animationoptimizer")) {
                    LOGGER.info("Bons and Furious: geckolib_distant_pose_hold steps aside: {} ({}) is installed", mod.getDisplayName(), mod.getModId());

                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void tick(Captures captures, AnimationProcessor processor, GeoAnimatable animatable, GeoModel model, AnimatableManager manager, double animTime, AnimationState state, boolean crash, Operation<Void> original, long instanceId) {
        // In these cases the original runs untouched and the stored captures are neither read nor
        // updated.
        if (!enabled || OPTIMIZER || !(animatable instanceof Entity entity) || !RenderSystem.isOnRenderThread()) {
            original.call(processor, animatable, model, manager, animTime, state, crash);

            return;
        }

        // candidate and now are computed once and passed on to afterRun, so the capture is stamped
        // with the same tick the hold check used.
        boolean candidate = candidate(entity);
        long now = gameTick();

        // The epoch check lives inside holdable()
        Capture held = candidate ? holdable(captures, processor, manager, now, instanceId) : null;

        // In shadow mode a holdable capture is not restored; the original runs and shadowCompare
        // measures the difference.
        if (held != null && !SHADOW) {
            restore(held);
            HELD++;

            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: geckolib_distant_pose_hold applies (GeckoLib mobs under {} pixels re-pose once per tick)", PIXELS);
            }

            return;
        }

        original.call(processor, animatable, model, manager, animTime, state, crash);
        RAN++;

        // Any shadow comparison belongs before afterRun(), which overwrites the held values
        if (held != null) {
            shadowCompare(held, processor);
        }

        // This also runs for non-candidates, where it drops the instance's capture.
        afterRun(captures, processor, manager, animTime, candidate, now, instanceId);
    }

    /**
     * Example: the original runs at tick 500 and afterRun stores tick 500 with holdable true. A
     * second render of that instance in tick 500 gets the capture back; at tick 501 it gets null
     * and runs again.
     */
    public static Capture holdable(Captures captures, AnimationProcessor<?> processor, AnimatableManager<?> manager, long now, long instanceId) {
        Capture c = captures.byInstance.get(instanceId);

        if (c == null || !c.holdable || c.tick != now) {
            return null;
        }

        // A pending reload or the manager's first tick invalidates the capture
        if (processor.reloadAnimations || manager.isFirstTick()) {
            return null;
        }

        // The cast requires the processor to implement PoseHoldEpoch; any epoch change since the
        // capture rejects it.
        return c.epoch == ((PoseHoldEpoch) processor).bons$poseEpoch() ? c : null;
    }

    public static void afterRun(Captures captures, AnimationProcessor<?> processor, AnimatableManager<?> manager, double animTime, boolean candidate, long now, long instanceId) {
        if (!candidate) {
            // A non-candidate loses its capture at once instead of keeping an outdated one.
            captures.byInstance.remove(instanceId);

            return;
        }

        Capture c = captures.byInstance.get(instanceId);

        if (c == null) {
            captures.byInstance.put(instanceId, c = new Capture());
        }

        Collection<GeoBone> bones = processor.getRegisteredBones();
        int n = bones.size();

        // The arrays are reallocated only when the bone count changes; for example, 12 bones need
        // 108 floats. Otherwise they are reused and overwritten in place.
        if (c.bones.length != n) {
            c.bones = new GeoBone[n];
            c.values = new float[n * 9];
            c.flags = new byte[n];
        }

        int i = 0;
        float[] v = c.values;

        for (GeoBone b : bones) {
            // This stops the loop if the collection yields more bones than size() reported,
            // keeping every index inside the arrays.
            if (i == n) {
                break;
            }

            c.bones[i] = b;
            int o = i * 9;
            v[o] = b.getRotX();
            v[o + 1] = b.getRotY();
            v[o + 2] = b.getRotZ();
            v[o + 3] = b.getPosX();
            v[o + 4] = b.getPosY();
            v[o + 5] = b.getPosZ();
            v[o + 6] = b.getScaleX();
            v[o + 7] = b.getScaleY();
            v[o + 8] = b.getScaleZ();
            // Each flag byte packs the bone's change state with the same bits restore reads.
            c.flags[i] = (byte) ((b.hasRotationChanged() ? 1 : 0) | (b.hasPositionChanged() ? 2 : 0) | (b.hasScaleChanged() ? 4 : 0));
            i++;
        }

        c.tick = now;
        c.epoch = ((PoseHoldEpoch) processor).bons$poseEpoch();
        // i falls short of n when iteration yields fewer bones than size() said, leaving stale
        // slots; such a capture is stored but never held.
        c.holdable = i == n && steady(manager, animTime);

        // Every 200 ticks, captures not refreshed within the last 100 ticks are dropped. For
        // example, at now 1000 with lastPrune 800, entries older than tick 900 go. Starting
        // lastPrune at Long.MIN_VALUE makes the first real tick prune, and the addition can't
        // overflow.
        if (now >= captures.lastPrune + 200) {
            captures.lastPrune = now;
            long cutoff = now - 100;
            captures.byInstance.long2ObjectEntrySet().removeIf(e -> e.getValue().tick < cutoff);
        }
    }

    // Steady means no controller is transitioning or has a triggered animation, and every
    // running animation has no keyframe events and will not reach its end within the next step
    static boolean steady(AnimatableManager<?> manager, double animTime) {
        for (Object o : manager.getAnimationControllers().values()) {
            AnimationController ctl = (AnimationController) o;
            AnimationController.State s = ctl.getAnimationState();

            if (s == AnimationController.State.TRANSITIONING || ctl.getTriggeredAnimation() != null) {
                return false;
            }

            // Controllers that are neither running nor transitioning don't block holding.
            if (s != AnimationController.State.RUNNING) {
                continue;
            }

            AnimationProcessor.QueuedAnimation current = ctl.getCurrentAnimation();

            // A running controller with no current animation counts as unsteady.
            if (current == null) {
                return false;
            }

            Animation animation = current.animation();
            Animation.Keyframes events = animation.keyFrames();

            // Animations with sound, particle or custom keyframes are never held
            if (events.sounds().length > 0 || events.particles().length > 0 || events.customInstructions().length > 0) {
                return false;
            }

            double speed = ctl.getAnimationSpeed();
            // Elapsed ticks since the controller's offset are clamped at zero, then scaled by
            // speed. Example: animTime 130, offset 100, speed 1, length 40 gives at = 30, and 31 <
            // 40, so it is steady; at animTime 140, at = 40 and 41 is not below 40, so it is not.
            double at = speed * Math.max(animTime - ((AnimationControllerTickOffsetAccessor) ctl).bons$tickOffset(), 0);

            // The negated form also treats a NaN position or length as unsteady.
            if (!(at + Math.abs(speed) < animation.length())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes every captured value back, clears the bone's change flags, then re-marks exactly the
     * flags recorded at capture, so the bone's flags match those the real run left.
     */
    public static void restore(Capture c) {
        float[] v = c.values;

        for (int i = 0; i < c.bones.length; i++) {
            GeoBone b = c.bones[i];
            int o = i * 9;
            b.setRotX(v[o]);
            b.setRotY(v[o + 1]);
            b.setRotZ(v[o + 2]);
            b.setPosX(v[o + 3]);
            b.setPosY(v[o + 4]);
            b.setPosZ(v[o + 5]);
            b.setScaleX(v[o + 6]);
            b.setScaleY(v[o + 7]);
            b.setScaleZ(v[o + 8]);
            b.resetStateChanges();

            int f = c.flags[i];

            if ((f & 1) != 0) {
                b.markRotationAsChanged();
            }

            if ((f & 2) != 0) {
                b.markPositionAsChanged();
            }

            if ((f & 4) != 0) {
                b.markScaleAsChanged();
            }
        }
    }

    /**
     * Only rotation and position are compared; scale is ignored. Positions are divided by 16.
     * Example: a position off by 8 counts as 0.5 and is recorded as 500.
     */
    private static void shadowCompare(Capture c, AnimationProcessor<?> processor) {
        SHADOW_CHECKS.incrementAndGet();

        float[] v = c.values;
        double max = 0;

        for (int i = 0; i < c.bones.length; i++) {
            GeoBone b = c.bones[i];
            int o = i * 9;
            max = Math.max(max, Math.abs(b.getRotX() - v[o]));
            max = Math.max(max, Math.abs(b.getRotY() - v[o + 1]));
            max = Math.max(max, Math.abs(b.getRotZ() - v[o + 2]));
            max = Math.max(max, Math.abs(b.getPosX() - v[o + 3]) / 16.0);
            max = Math.max(max, Math.abs(b.getPosY() - v[o + 4]) / 16.0);
            max = Math.max(max, Math.abs(b.getPosZ() - v[o + 5]) / 16.0);
        }

        long milli = (long) Math.ceil(max * 1000);
        // The counter keeps the largest value across all checks.
        SHADOW_MAX_DELTA_MILLI.accumulateAndGet(milli, Math::max);
    }

    private static boolean candidate(Entity e) {
        Minecraft mc = Minecraft.getInstance();

        // Players, the camera entity, riders, vehicles, entities that cannot change
        // dimensions and bosses are never held
        if (e instanceof Player || e == mc.getCameraEntity() || e.isPassenger() || e.isVehicle() || !e.canUsePortal(true) || !e.canChangeDimensions(e.level(), e.level()) || e.getType().is(Tags.EntityTypes.BOSSES)) {
            return false;
        }

        Matrix4f p = RenderSystem.getProjectionMatrix();

        // A perspective projection is trusted; anything else keeps the last learned cot,
        // starting from zero so the first-ever entity runs untouched
        if (p.m23() == -1.0f && p.m33() == 0.0f && p.m11() > 0.0f) {
            lastCot = p.m11();
        }

        float cot = lastCot;

        // A zero, negative or NaN cot means no perspective matrix has been seen yet, so the entity
        // is not held.
        if (!(cot > 0.0f)) {
            return false;
        }

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        double height = e.getBbHeight();
        double dx = e.getX() - cam.x;
        // getY is the bottom of the entity, so adding half the bounding-box height measures to its
        // middle.
        double dy = e.getY() + height * 0.5 - cam.y;
        double dz = e.getZ() - cam.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Too close to the camera to be small
        if (!(distance > 0.5)) {
            return false;
        }

        return isSmall(height, distance, cot, mc.getWindow().getHeight());
    }

    public static boolean isSmall(double height, double distance, float cot, int windowHeight) {
        return pixels(height, distance, cot, windowHeight) < PIXELS;
    }

    // Projected size on screen, in window pixels
    public static double pixels(double height, double distance, float cot, int windowHeight) {
        // Example: a 2-block-tall entity 40 blocks away with cot 1.0 in a 1080-pixel window gives
        // 2 * 1 / 40 * 540 = 27 pixels, which is not small against a threshold of 24. At 50 blocks
        // it gives 21.6 and counts as small.
        return height * cot / distance * (windowHeight * 0.5);
    }

    // Current level time, or a sentinel when no level is loaded
    private static long gameTick() {
        Minecraft mc = Minecraft.getInstance();

        // The sentinel differs from Capture's initial Long.MIN_VALUE, so a new capture still never
        // matches when no level is loaded.
        return mc.level != null ? mc.level.getGameTime() : Long.MIN_VALUE + 1;
    }
}
