package bons.furious.patch.attribute_lookup;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Backing switch, gate, and shadow machinery for {@code
 * vanilla_attribute_instance_fast_lookup}.
 */
public final class AttributeLookup {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether the fast lookup is used. Initialised from the bundle property
     * here, rewritable at runtime to switch the whole patch off.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaAttributeInstanceFastLookup", "true"));

    /**
     * Whether lookups are verified against the original in this JVM.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaAttributeInstanceFastLookup.shadow");

    /**
     * Bookkeeping for the shadow mismatch counter: how many lookups were
     * compared this JVM lifetime, and how many disagreed.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    static {
        // Runs once at class load. SHADOW is final, so the suffix describes the whole JVM
        // lifetime.
        LOGGER.info("Bons and Furious: vanilla_attribute_instance_fast_lookup applies (attribute lookups answer existing and impossible instances without computeIfAbsent){}", SHADOW ? " - shadow verification on" : "");
    }

    private AttributeLookup() {
    }

    /**
     * Compares a shortcut answer with the one vanilla would have computed,
     * counts the check, logs the first 20 disagreements, returns {@code
     * original}. Vanilla's answer wins, so the world stays vanilla-correct
     * even in an audited run.
     */
    public static AttributeInstance shadow(Holder<Attribute> attribute,
                                           AttributeInstance ours,
                                           AttributeInstance original) {
        // Every comparison is counted, matching or not, so checks against mismatches gives the
        // disagreement rate.
        SHADOW_CHECKS.incrementAndGet();
        // Identity comparison: an equal but distinct instance counts as a mismatch. The mismatch
        // counter keeps rising past 20; only the logging stops.
        if (original != ours && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: vanilla_attribute_instance_fast_lookup shadow mismatch for {}: fast {}, original {}",
                    attribute, ours, original);
        }
        // Original is returned even when the answers agree, so turning shadow on never lets the
        // shortcut's answer reach the caller.
        return original;
    }
}
