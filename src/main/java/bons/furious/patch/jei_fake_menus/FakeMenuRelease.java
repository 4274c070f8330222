package bons.furious.patch.jei_fake_menus;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import mezz.jei.library.plugins.vanilla.anvil.AnvilHelper;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Keep JEI's fake anvil and grindstone menus - and the player and level they hold - from outliving
 * the player they were made for.
 *
 * <p>When the client player is cloned or logs out, a tracked menu whose owner is no longer the
 * current player is released: {@code AnvilHelper.clearCache} and {@code GrindstoneRecipeMaker.clearCache}
 * empty JEI's cached menus so the next use builds a fresh one.</p>
 */
public final class FakeMenuRelease {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; the system property can turn it off. */
    public static volatile boolean anvilEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.jeiAnvilMenuPlayerRelease", "true"));

    /** Default on; the system property can turn it off. */
    public static volatile boolean grindstoneEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.jeiGrindstoneMenuPlayerRelease", "true"));

    /** Cross-check anvil costs against JEI's earlier menu and log any result that disagrees.
     *  Off by default. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.jeiAnvilMenuPlayerRelease.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final AtomicLong RELEASED_ANVIL = new AtomicLong();
    public static final AtomicLong RELEASED_GRINDSTONE = new AtomicLong();

    /**
     * Held weakly so that tracking a menu never keeps it, its player or its level alive.
     */
    private static volatile WeakReference<AnvilMenu> anvil = new WeakReference<>(null);
    private static volatile WeakReference<AbstractContainerMenu> grindstone = new WeakReference<>(null);
    private static volatile boolean anvilHooked;
    private static volatile boolean grindstoneHooked;
    private static volatile boolean registered;
    private static volatile boolean announcedAnvil;
    private static volatile boolean announcedGrindstone;
    private static volatile boolean registerFailed;

    private static volatile AnvilMenu shadowStock;

    private FakeMenuRelease() {
    }

    public static void anvilCreated(AnvilMenu menu) {
        // Only the most recent anvil menu is tracked; an earlier one is simply replaced.
        anvil = new WeakReference<>(menu);
        anvilHooked = true;
        register();
    }

    public static void grindstoneCreated(AbstractContainerMenu menu) {
        grindstone = new WeakReference<>(menu);
        grindstoneHooked = true;
        register();
    }

    /** Registers the player-change listeners once, on the first fake menu JEI creates. */
    private static synchronized void register() {
        // One failed attempt disables further tries, so the warning is logged only once.
        if (registered || registerFailed) {
            return;
        }
        try {
            // Lowest priority with cancelled events still received, so the release runs after
            // other listeners and even when the event is cancelled.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                ClientPlayerNetworkEvent.Clone.class, FakeMenuRelease::onClone);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                ClientPlayerNetworkEvent.LoggingOut.class, FakeMenuRelease::onLoggingOut);
            registered = true;
        } catch (RuntimeException | LinkageError e) {
            registerFailed = true;
            LOGGER.warn("Bons and Furious: jei_anvil_menu_player_release / jei_grindstone_menu_player_release "
                    + "could not listen for player changes; JEI's menus stay as shipped", e);
        }
    }

    public static void onClone(ClientPlayerNetworkEvent.Clone event) {
        playerChanged(event.getNewPlayer());
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Null releases any tracked menu whatever its owner, and the shadow baseline is dropped so
        // it no longer holds the old player.
        playerChanged(null);
        shadowStock = null;
    }

    public static void playerChanged(Player current) {
        if (anvilHooked && anvilEnabled) {
            AnvilMenu m = anvil.get();
            // Owners are compared by reference; a menu without an inventory slot has a null owner
            // and so is released whenever a player is present.
            if (m != null && (current == null || ownerOf(m) != current)) {
                AnvilHelper.clearCache();
                // Cleared so later player changes do nothing until JEI creates a new menu.
                anvil = new WeakReference<>(null);
                long n = RELEASED_ANVIL.incrementAndGet();

                // Only the first menu released while a player remains becomes the shadow baseline;
                // it is held strongly until logout.
                if (SHADOW && shadowStock == null && current != null) {
                    shadowStock = m;
                }

                if (!announcedAnvil) {
                    announcedAnvil = true;
                    LOGGER.info("Bons and Furious: jei_anvil_menu_player_release applies "
                            + "(JEI's fake anvil menu no longer keeps the previous player and its level; "
                            + "released {} so far){}",
                        n, SHADOW ? " - shadow verification on" : "");
                }
            }
        }
        if (grindstoneHooked && grindstoneEnabled) {
            AbstractContainerMenu m = grindstone.get();
            if (m != null && (current == null || ownerOf(m) != current)) {
                GrindstoneRecipeMaker.clearCache();
                grindstone = new WeakReference<>(null);
                long n = RELEASED_GRINDSTONE.incrementAndGet();

                if (!announcedGrindstone) {
                    announcedGrindstone = true;
                    LOGGER.info("Bons and Furious: jei_grindstone_menu_player_release applies (JEI's fake grindstone "
                        + "menu no longer keeps the previous player and its level; released {} so far)",
                        n);
                }
            }
        }
    }

    /**
     * The owner is the player of the first slot backed by an Inventory, or null if there is none.
     */
    public static Player ownerOf(AbstractContainerMenu menu) {
        for (Slot slot : menu.slots) {
            Container c = slot.container;
            if (c instanceof Inventory inventory) {
                return inventory.player;
            }
        }
        return null;
    }

    /**
     * The shadow check: the current player's anvil result compared with JEI's earlier menu built
     * for the same inputs. Always returns {@code cost} unchanged.
     */
    public static int shadowCost(ItemStack left, ItemStack right, int cost) {
        AnvilMenu stock = shadowStock;
        AnvilMenu current = anvil.get();
        // There is nothing to compare before a release, or when the current menu is the baseline
        // itself.
        if (stock == null || current == null || current == stock) {
            return cost;
        }

        // slot 2 is the anvil's result slot; the earlier menu is rebuilt for this left and right
        ItemStack currentResult = current.getSlot(2).getItem().copy();
        AnvilMenu result = AnvilHelper.setAnvilMenu(stock, left, right);
        // -1 marks a failed rebuild, which counts as a mismatch unless the given cost is also -1.
        int stockCost = result == null ? -1 : result.getCost();
        ItemStack stockResult = result == null ? ItemStack.EMPTY : result.getSlot(2).getItem();
        SHADOW_CHECKS.incrementAndGet();
        if (stockCost != cost || !ItemStack.matches(currentResult, stockResult)) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: jei_anvil_menu_player_release shadow mismatch #{}: "
                        + "{} + {} cost {} (result {}) on the current player's menu, {} (result {}) on JEI's earlier menu",
                    n, left, right, cost, currentResult, stockCost, stockResult);
            }
        }
        return cost;
    }
}
