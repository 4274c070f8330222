package bons.furious.patch.vanilla_glyph_fonts;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * The gate and shadow counters for {@code vanilla_glyph_font_set_memo}, which lets each drawn
 * string look its font set up once per font.
 *
 * <p>Gated by {@code bons_and_furious.vanillaGlyphFontSetMemo} (default on). With ImmediatelyFast
 * present the memo stands aside: its {@code fast_text_lookup} already remembers the font set per
 * string. Shadow mode, {@code bons_and_furious.vanillaGlyphFontSetMemo.shadow}, compares a
 * remembered font set against a fresh one and warns (capped at 20) when they differ.</p>
 */
public final class GlyphFontSets {
    /**
     * The memo is announced once, on the first call to memo(), whichever way it goes.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.vanillaGlyphFontSetMemo=false} turns it off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.vanillaGlyphFontSetMemo", "true"));

    /**
     * Read once when the class loads, so the property must be set at startup. Unlike enabled, it
     * cannot be switched at runtime.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaGlyphFontSetMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private GlyphFontSets() {}

    /**
     * Whether to layer the memo; with ImmediatelyFast present its fast_text_lookup already does
     * the same job, so the memo stands down rather than duplicating it.
     */
    public static boolean memo() {
        // Checked first, so a disabled memo skips the detection and never announces.
        if (!enabled) return false;
        if (ImmediatelyFastMemo.PRESENT) {
            // Only one message ever logs, because both branches share the one announced flag.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_glyph_font_set_memo stands aside: ImmediatelyFast's fast_text_lookup already remembers the font set per string");
            }
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_glyph_font_set_memo applies (each drawn string looks its font set up once per font){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return true;
    }

    /** Called with a remembered font set and a freshly looked-up one. */
    public static void verify(Object remembered, Object fresh, Object id) {
        SHADOW_CHECKS.incrementAndGet();
        // Compared by reference: the same set must come back as the very same object, not merely
        // an equal one.
        if (remembered != fresh) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Counting goes on past 20; only the logging stops, so the counter still shows the
            // true total.
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_glyph_font_set_memo shadow mismatch #{}: font {} gave another font set within one string",
                        m, id);
            }
        }
    }

    /**
     * Detects ImmediatelyFast by the field it adds to {@code Font.StringRenderOutput}.
     */
    static final class ImmediatelyFastMemo {
        /**
         * Computed once, when this holder class is first touched, which is the first memo() call
         * while enabled.
         */
        static final boolean PRESENT = detect();

        private ImmediatelyFastMemo() {}

        private static boolean detect() {
            try {
                // Passing false loads the class without initializing it, so detection runs no game
                // static initializers.
                Class<?> c = Class.forName("net.minecraft.client.gui.Font$StringRenderOutput", false,
                        GlyphFontSets.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    // Only this exact field name counts. A renamed field reads as absent and the
                    // memo applies.
                    if (f.getName().equals("immediatelyFast$lastFontStorage")) return true;
                }
                return false;
            } catch (Throwable e) {
                // Class absent or unreadable: treat ImmediatelyFast as absent.
                return false;
            }
        }
    }
}
