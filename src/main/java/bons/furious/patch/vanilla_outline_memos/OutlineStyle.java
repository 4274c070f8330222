/*
 * Memoises the most recent Style recolouring, wrapping the original operation passed in as a
 * MixinExtras Operation. recolour falls back to that operation when the memo is off or the style
 * is null or a subclass. Otherwise it compares the call with a single shared Kept entry and
 * returns the stored result on a hit, or runs the operation and replaces the entry on a miss. In
 * shadow mode a hit still runs the operation, compares its result with the stored one through
 * same, counts checks and mismatches, and returns the fresh result.
 */
package bons.furious.patch.vanilla_outline_memos;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Style;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the result of the last recolouring of a {@link Style} and returns it again while the same
 * style instance is recoloured with the same colour. Only the exact {@link Style} class is memoised.
 */
public final class OutlineStyle {

    /**
     * On unless the property is "false" in any case; an absent property or any other value leaves
     * it on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.outlineStyleMemo", "true"));
    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.outlineStyleMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    /**
     * One entry shared by all threads; because the record is immutable, a reader sees a whole
     * triple, and concurrent misses simply overwrite each other.
     */
    private static volatile Kept kept;

    private record Kept(Style in, int colour, Style out) {
    }

    private OutlineStyle() {
    }

    /** Returns the style recoloured with the given colour, reusing the last result when it matches. */
    public static Style recolour(final Style style, final int colour, final Operation<Style> original) {
        if (!enabled || style == null || style.getClass() != Style.class) {
            return original.call(style, colour);
        }
        final Kept k = kept;
        // Style is compared by identity, so an equal but distinct instance misses; two styles used
        // in turn miss every time.
        if (k == null || k.in != style || k.colour != colour) {
            final Style out = original.call(style, colour);
            kept = new Kept(style, colour, out);
            // Not atomic, so two threads may both log.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_outline_style_memo: outlined text reuses the recoloured style of each glyph style{}",
                        SHADOW ? " (SHADOW MODE: withColor runs for every glyph and is compared)" : "");
            }
            return out;
        }
        return SHADOW ? shadow(k, original) : k.out;
    }

    private static Style shadow(final Kept k, final Operation<Style> original) {
        final Style fresh = original.call(k.in, k.colour);
        SHADOW_CHECKS.incrementAndGet();
        // Warnings stop after 20 mismatches while the counter keeps growing.
        if (!same(fresh, k.out) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: vanilla_outline_style_memo SHADOW MISMATCH {}: withColor gave {}, kept {}",
                    SHADOW_MISMATCHES.get(), fresh, k.out);
        }
        return fresh;
    }

    /**
     * False whenever either colour is null, so two identical colourless styles count as different.
     */
    public static boolean same(final Style a, final Style b) {
        return a.getColor() != null && b.getColor() != null
                && a.getColor().getValue() == b.getColor().getValue()
                && java.util.Objects.equals(a.getColor(), b.getColor())
                && a.isBold() == b.isBold() && a.isItalic() == b.isItalic()
                && a.isStrikethrough() == b.isStrikethrough() && a.isUnderlined() == b.isUnderlined()
                && a.isObfuscated() == b.isObfuscated()
                && a.getClickEvent() == b.getClickEvent() && a.getHoverEvent() == b.getHoverEvent()
                && a.getInsertion() == b.getInsertion() && a.getFont() == b.getFont()
                && a.equals(b);
    }
}
