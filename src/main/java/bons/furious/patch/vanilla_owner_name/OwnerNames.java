package bons.furious.patch.vanilla_owner_name;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Decision logic for {@code vanilla_owner_name_empty_skip}.
 *
 * <p>An animal saved without an owner carries an empty owner name, and
 * {@code UUID.fromString("")} throws an {@code IllegalArgumentException} on load.
 * This class lets the empty name through as {@code null} instead.
 */
public final class OwnerNames {

    private static final Logger LOGGER = LogUtils.getLogger();

    static final String KEY = "vanilla_owner_name_empty_skip";

    // On by default; -Dbons_and_furious.vanillaOwnerNameEmptySkip=false turns it off.
    public static volatile boolean enabled =
            !"false"
                    .equalsIgnoreCase(
                            System.getProperty("bons_and_furious.vanillaOwnerNameEmptySkip", "true"));

    // Shadow mode still runs the real UUID.fromString for an empty name and
    // counts whether it throws, instead of skipping the call.
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaOwnerNameEmptySkip.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    private OwnerNames() {}

    /**
     * Replacement for {@code UUID.fromString(<ownerName>)}. An empty name
     * returns {@code null}. Every other input goes to the real parser, so
     * malformed names still throw.
     */
    public static UUID fromString(String name, Operation<UUID> original) {
        // Only the exact empty string is intercepted. Null and non-empty names, and every name
        // while disabled, reach the original parser and keep its exceptions.
        if (!enabled || name == null || !name.isEmpty()) {
            return original.call(name);
        }
        // The unlocked read keeps the usual path free of locking, and announce checks again under
        // its lock so the message is logged once.
        if (!announced) {
            announce();
        }
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            UUID parsed;
            try {
                parsed = original.call(name);
            } catch (IllegalArgumentException e) {
                SHADOW_SKIPPABLE.incrementAndGet();
                // Rethrowing makes shadow mode behave exactly like the unpatched call for an empty
                // name.
                throw e;
            }
            // The real parser accepted an empty name, so skipping it would have changed the result.
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged, while the counter keeps counting.
            if (m <= 20) {
                LOGGER.warn(
                        "Bons and Furious: {} shadow mismatch #{}: UUID.fromString(\"\") returned {}",
                        KEY,
                        m,
                        parsed);
            }
            return parsed;
        }
        // Callers get null for an empty name where the original call would have thrown.
        return null;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info(
                "Bons and Furious: {} applies (animals saved without an owner no longer create an"
                        + " IllegalArgumentException on load){}",
                KEY,
                SHADOW ? " - shadow verification on" : "");
    }
}
