package bons.furious.patch.lionfishapi_c49;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Quaternionf;

/**
 * {@code lionfishapi_box_rotation_reuse}: on the render thread, Lionfish model box rotations go
 * through one reused scratch quaternion instead of a new one per call.
 */
public final class BoxRotations {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Gate, read live; {@code false} always hands out new quaternions. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lionfishapiBoxRotationReuse", "true"));

    private static final Quaternionf SCRATCH = new Quaternionf();

    private static volatile boolean announced;

    private BoxRotations() {}

    /**
     * Stands in for {@code axis.rotation(angle)}. When gated on the render thread, the positive
     * axes fill the shared scratch quaternion; every other axis, and every other thread, gets
     * the axis's own new quaternion. The result must be consumed before the next call.
     */
    public static Quaternionf rotation(Axis axis, float angle) {
        if (enabled && RenderSystem.isOnRenderThread()) {
            if (axis == Axis.ZP) return announce(SCRATCH.rotationZ(angle));
            if (axis == Axis.YP) return announce(SCRATCH.rotationY(angle));
            if (axis == Axis.XP) return announce(SCRATCH.rotationX(angle));
        }
        return axis.rotation(angle);
    }

    /**
     * Stands in for {@code new Quaternionf()}. When gated on the render thread, it returns the
     * shared scratch quaternion as it is, so the caller must set it before use and consume it
     * before the next call.
     */
    public static Quaternionf fresh() {
        if (enabled && RenderSystem.isOnRenderThread()) {
            return announce(SCRATCH);
        }
        return new Quaternionf();
    }

    private static Quaternionf announce(Quaternionf q) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lionfishapi_box_rotation_reuse applies"
                    + " (Lionfish model boxes rotate through one reused quaternion)");
        }
        return q;
    }
}
