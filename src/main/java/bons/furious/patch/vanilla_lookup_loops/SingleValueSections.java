package bons.furious.patch.vanilla_lookup_loops;

import bons.furious.mixin.vanilla_lookup_loops.SingleValuePaletteAccess;

import com.mojang.logging.LogUtils;

import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.SingleValuePalette;

import org.slf4j.Logger;

/**
 * The gate for {@code vanilla_single_value_section_get}: single-value chunk sections answer
 * lookups from their value.
 */
public final class SingleValueSections {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.singleValueSectionGet=false} probes the palette. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.singleValueSectionGet", "true"));

    private static volatile boolean announced;

    private SingleValueSections() {}

    /**
     * The palette's value for an id. A single-value palette asked for id zero answers with its
     * value directly when it has one; every other case goes to the palette itself.
     */
    public static Object valueFor(Palette palette, int id) {
        // An exact class match, so subclasses still go to their own valueFor. Any id but zero goes
        // to the palette.
        if (palette.getClass() == SingleValuePalette.class && id == 0 && enabled) {
            Object value = ((SingleValuePaletteAccess) palette).bons$value();
            // A palette that holds no value yet falls through to its own valueFor, so that case
            // behaves as stock.
            if (value != null) {
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: vanilla_single_value_section_get applies (single-value chunk sections answer lookups from their value)");
                }
                return value;
            }
        }
        return palette.valueFor(id);
    }
}
