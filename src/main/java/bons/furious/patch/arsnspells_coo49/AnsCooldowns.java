package bons.furious.patch.arsnspells_coo49;

import net.neoforged.neoforge.attachment.AttachmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registration-time companion for {@code arsnspells_keep_cooldowns_on_clone}:
 * marks Ars 'n' Spells' cooldown attachment as copied on death when the switch
 * is on.
 */
public final class AnsCooldowns {

    static final String KEY = "arsnspells_keep_cooldowns_on_clone";

    /**
     * Initialised from the bundle property; volatile so it can be switched at
     * runtime.
     */
    public static volatile boolean keep = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.arsnspellsKeepCooldownsOnClone", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private AnsCooldowns() {
    }

    /**
     * Always returns the same builder, so this can wrap the registration call. A null builder, or
     * keep being false, passes through untouched.
     */
    public static AttachmentType.Builder<?> copyOnDeath(AttachmentType.Builder<?> builder) {
        if (keep && builder != null) {
            // copyOnDeath refusing is caught here, so a builder without a serializer still
            // registers; only the warning shows the cooldowns will not survive respawn.
            try {
                builder.copyOnDeath();
                LOGGER.info("Bons and Furious: {}: Ars 'n' Spells' spell cooldowns are copied to the respawned player", KEY);
            } catch (IllegalStateException e) {
                // The attachment has no serializer, so it cannot be copied on
                // death; the builder is left as shipped.
                LOGGER.warn("Bons and Furious: {}: the cooldown attachment has no serializer ({}); it is built as shipped",
                        KEY, e.getMessage());
            }
        }
        return builder;
    }
}
