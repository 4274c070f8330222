package bons.furious.patch.pehkui_c49;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import virtuoel.pehkui.api.ScaleModifiers;

/**
 * Pehkui {@code pehkui_typed_modifier_memo}: recognises the suppliers of Pehkui's own typed
 * scale modifiers - hidden classes whose nest host is {@code ScaleModifiers} - so that their
 * entries can be kept. Other suppliers are not kept.
 */
public final class ModifierTypeMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Kill switch.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.pehkuiTypedModifierMemo", "true"));

    /**
     * Shadow verification: compare the kept value against the supplier's fresh value.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.pehkuiTypedModifierMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Marker object, distinct from every other value. */
    public static final Object NEVER = new Object();

    private static volatile boolean announced;

    /**
     * Memoized per class, so the hidden-class and nest-host checks run once for each supplier
     * class.
     */
    private static final ClassValue<Boolean> PEHKUI_OWN = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // Both are needed: ordinary classes nested in ScaleModifiers are not hidden and
                // are not kept.
                return type.isHidden() && type.getNestHost() == ScaleModifiers.class;
            } catch (SecurityException e) {
                // A class that cannot be checked is treated as not Pehkui's own, so its entry is
                // not kept.
                return false;
            }
        }
    };

    private ModifierTypeMemo() {}

    /**
     * Whether the supplier is one of Pehkui's own typed-modifier hidden classes; the first
     * such supplier is announced in the log.
     */
    public static boolean keepable(Object supplier) {
        // A null supplier is never keepable and does not touch the class cache.
        boolean own = supplier != null && PEHKUI_OWN.get(supplier.getClass());
        if (own && !announced) {
            announced = true;
            LOGGER.info(
                    "Bons and Furious: pehkui_typed_modifier_memo applies (Pehkui's typed scale modifiers keep their scale type){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return own;
    }

    /** Shadow check: does the supplier still return the kept value? */
    public static void shadow(Object kept, Object fresh) {
        SHADOW_CHECKS.incrementAndGet();
        // Identity comparison: an equal but distinct value counts as a mismatch.
        if (kept != fresh) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (m <= 20L) {
                LOGGER.warn(
                        "Bons and Furious: pehkui_typed_modifier_memo shadow mismatch #{}: kept {} supplier {}",
                        m, kept, fresh);
            }
        }
    }
}
