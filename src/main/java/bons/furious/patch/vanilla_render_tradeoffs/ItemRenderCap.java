package bons.furious.patch.vanilla_render_tradeoffs;

import bons.pure.config.PureConfig;

import com.mojang.blaze3d.systems.RenderSystem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Caps how many copies of its model a dropped item stack draws. On by default, opt out by
 * {@code -Dbons_and_furious.vanillaItemEntityRenderCap=false} for exact vanilla rendering; the
 * number of copies is a config value (1..4).
 */
public final class ItemRenderCap {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Master switch.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaItemEntityRenderCap", "true"));

    /**
     * Item entity draw copies cap, one model per entity by default.
     */
    public static final int CAP = PureConfig.intValue("vanilla_item_entity_render_cap", 1, 1, 4);

    /**
     * Set by {@link #arm()} and consumed by the next {@link #cap(int)} call. Render-thread only,
     * so a plain field.
     */
    private static boolean armed;

    private static boolean announced;

    private ItemRenderCap() {
    }

    /**
     * Arms the cap for the next count, on the render thread only.
     */
    public static void arm() {
        if (enabled && RenderSystem.isOnRenderThread()) {
            // Only arms while the switch is on. disarm() clears regardless of the switch, so an
            // arm left before switching off is still cleared.
            armed = true;
        }
    }

    /**
     * Clears any arm left behind, on the render thread only.
     */
    public static void disarm() {
        if (RenderSystem.isOnRenderThread()) {
            armed = false;
        }
    }

    /**
     * The vanilla copy count, or {@link #CAP} instead when it is higher and the cap is armed.
     */
    public static int cap(int vanilla) {
        // One-shot: the arm is consumed on every render-thread call, even when the count is not
        // lowered.
        if (!armed || !RenderSystem.isOnRenderThread()) {
            return vanilla;
        }
        armed = false;
        // With CAP 1, a vanilla count of 3 becomes 1, and a count of 1 passes through unchanged.
        if (!enabled || vanilla <= CAP) {
            return vanilla;
        }
        if (!announced) {
            announced = true;
            // Picks "copy" or "copies" to match CAP.
            LOGGER.info("Bons and Furious: vanilla_item_entity_render_cap applies (dropped stacks draw at most {} cop{} of their model)",
                    CAP, CAP == 1 ? "y" : "ies");
        }
        return CAP;
    }
}
