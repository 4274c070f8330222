package bons.furious.patch.amendments_sway;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips Amendments' wall lantern sway message for entities that did not move
 * since the previous tick; messages for moving entities are still sent.
 */
public final class AmendmentsSway {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled
            = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.amendmentsIdleSwayPacketSkip", "true"));

    /**
     * Off unless the property is "true", unlike enabled, which defaults to on.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.amendmentsIdleSwayPacketSkip.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SKIPPED = new AtomicLong();

    private static volatile boolean announced;

    private AmendmentsSway() {
    }

    public static void send(Entity entity, CustomPacketPayload message, Operation<Void> original) {
        // A null entity, or one that moved on any axis, goes to the original send unchanged.
        if (!enabled || entity == null || moved(entity)) {
            original.call(entity, message);
            return;
        }
        if (SHADOW) {
            // Shadow mode only counts the message that would have been skipped
            // and still sends it.
            SHADOW_CHECKS.incrementAndGet();
            SHADOW_MISMATCHES.incrementAndGet();
            original.call(entity, message);
            return;
        }
        // Outside shadow mode the message is dropped: the wrapped send is never called.
        SKIPPED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: amendments_idle_sway_packet_skip applies (wall lanterns no longer send a sway message for entities that did not move)");
        }
    }

    /** Whether the entity's position differs from its previous-tick position on any axis. */
    static boolean moved(Entity e) {
        // Exact double comparison, so any change, however small, counts as movement.
        return e.xo != e.getX() || e.zo != e.getZ() || e.yo != e.getY();
    }
}
