package bons.furious.patch.arsadditions_coo49;

import bons.pure.config.PureConfig;

import com.hollingsworth.arsnouveau.client.registry.ModParticles;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decides, on the client, whether a magelight lantern far from the camera
 * leaves its glow bursts out.
 */
public final class AaLanterns {

    static final String FAR_KEY = "arsadditions_magelight_far_burst_skip";
    static final String DISTANCE_KEY = "arsadditions_magelight_particle_distance";

    // Kill switches: on unless the system property is "false".
    public static volatile boolean farSkip =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + "arsadditionsMagelightFarBurstSkip", "true"));

    public static volatile boolean distanceSkip =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.arsadditionsMagelightParticleDistance", "true"));

    /**
     * Result of the last {@link #decideFar} on the client: the lantern lies
     * beyond the particle cull and its glow bursts are left out.
     */
    public static boolean skipFar;

    /**
     * Result of the last {@link #decideDistance} on the client: the lantern
     * lies beyond the configured distance and its glow bursts are left out.
     */
    public static boolean skipDistance;

    public static long particlesSkippedFar;
    public static long particlesSkippedDistance;

    /**
     * Distance, in blocks, the far skip measures against.
     */
    static final double CULL = 32.25;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedFar;
    private static volatile boolean announcedDistance;

    /**
     * Null until the first lookup, then fixed for the rest of the run.
     */
    private static Boolean glowForced;

    private AaLanterns() {
    }

    /**
     * Nested holder class, so the config value is read on first use of BLOCKS rather than when
     * AaLanterns loads. The range is 1 to 1024, defaulting to 32.
     */
    static final class Value {
        /**
         * Configured distance, in blocks, beyond which the bursts are left out.
         */
        static final int BLOCKS = PureConfig.intValue("arsadditions_magelight_particle_distance", 32, 1, 1024);
    }

    /**
     * Sets {@link #skipFar} for this lantern; only acts on the client.
     */
    public static void decideFar(BlockEntity tile) {
        final var level = tile.getLevel();
        // With no level, or on the server, skipFar keeps the value from the last client call.
        if (level == null || !level.isClientSide) return;
        // All four must hold. A failed probe or a forced glow type always keeps the bursts.
        skipFar = farSkip && AaParticleProbe.ok() && exactPath() && beyond(tile, CULL);
        if (skipFar && !announcedFar) {
            announcedFar = true;
            LOGGER.info("Bons and Furious: {}: magelight lanterns beyond the 32-block particle cull leave their glow bursts out",
                    FAR_KEY);
        }
    }

    /**
     * Sets {@link #skipDistance} for this lantern; only acts on the client.
     */
    public static void decideDistance(BlockEntity tile) {
        final var level = tile.getLevel();
        if (level == null || !level.isClientSide) return;
        // With no level, or on the server, skipDistance is left unchanged as well.
        skipDistance = distanceSkip && beyond(tile, Value.BLOCKS);
        if (skipDistance && !announcedDistance) {
            announcedDistance = true;
            LOGGER.info("Bons and Furious: {}: magelight lanterns beyond {} blocks leave their glow bursts out",
                    DISTANCE_KEY, Value.BLOCKS);
        }
    }

    /**
     * True when particles are not set to decreased and Ars Nouveau's glow type
     * does not override the particle limiter. A failed lookup counts as an
     * override.
     */
    static boolean exactPath() {
        final var mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) return false;
        if (mc.options.particles().get() == ParticleStatus.DECREASED) return false;
        var forced = glowForced;
        if (forced == null) {
            // Any failure is treated as an override, which turns the far skip off.
            try { forced = ((ParticleType<?>) ModParticles.GLOW_TYPE.get()).getOverrideLimiter(); }
            catch (Throwable t) { forced = true; }
            glowForced = forced;
        }
        return !forced;
    }

    /**
     * Measures from the camera to the block's horizontal centre and to a vertical band 0.1 to 0.3
     * above its base. If there is no renderer or camera, the result is false and the bursts are
     * kept.
     */
    static boolean beyond(BlockEntity tile, double blocks) {
        final var mc = Minecraft.getInstance();
        if (mc == null || mc.gameRenderer == null) return false;
        final var camera = mc.gameRenderer.getMainCamera();
        final var c = camera == null ? null : camera.getPosition();
        if (c == null) return false;

        final var pos = tile.getBlockPos();
        final double dx = pos.getX() + 0.5 - c.x;
        final double dz = pos.getZ() + 0.5 - c.z;
        final double lo = pos.getY() + 0.1;
        final double hi = pos.getY() + 0.3;
        final double cy = c.y;
        // This is the distance to the band, and zero when the camera is inside it. A camera 10
        // above the base gives dy = 9.7.
        final double dy = cy < lo ? lo - cy : (cy > hi ? cy - hi : 0);
        // Squares are compared, so no square root is taken. A lantern exactly at the limit counts
        // as near. For CULL, the limit is 32.25² = 1040.0625.
        if (dx * dx + dy * dy + dz * dz <= blocks * blocks) return false;
        // Lanterns in a Valkyrien Skies shipyard are never skipped.
        return !inShipyard(tile.getLevel(), pos);
    }

    // Valkyrien Skies is optional; its shipyard check is looked up once.
    private static volatile MethodHandle shipyard;
    private static volatile boolean shipyardLooked;

    static boolean inShipyard(Level level, BlockPos pos) {
        if (!shipyardLooked) {
            try {
                Class<?> utils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
                shipyard = MethodHandles.publicLookup().findStatic(utils, "isBlockInShipyard",
                        MethodType.methodType(boolean.class, Level.class, BlockPos.class));
            } catch (Throwable t) {
                // With no class or method, every lantern counts as outside a shipyard.
                shipyard = null;
            }
            // Set after the handle is written, so a thread that sees the flag also sees the
            // handle.
            shipyardLooked = true;
        }
        final var h = shipyard;
        if (h == null) return false;
        try {
            // invokeExact needs the static types to match boolean(Level, BlockPos) exactly. A
            // mismatch throws, and the lantern is then treated as in a shipyard.
            return (boolean) h.invokeExact(level, pos);
        } catch (Throwable t) {
            // Fail toward keeping the bursts.
            return true;
        }
    }
}
