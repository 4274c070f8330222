package bons.furious.patch.goetydelight_coo49;

import bons.furious.guard.Declared;
import bons.furious.mixin.goetydelight_coo49.GdNamedContentsAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.IdMappingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Goety's Delight's log item scans (RecraftBoatPlate and CraftingDisplayHandler) read every item
 * in the registry to find the logs. The found list is kept per call site until tags reload or item
 * ids remap, and the per-item test asks the item's registry holder directly when the item class
 * inherits the relevant methods unchanged.
 */
public final class GdLogs {

    static final String MEMO_KEY = "goetydelight_log_items_memo";
    static final String LEAN_KEY = "goetydelight_log_scan_lean";

    public static volatile boolean memo = flag("goetydelightLogItemsMemo");
    public static volatile boolean lean = flag("goetydelightLogScanLean");

    /**
     * Shadow mode runs a fresh scan alongside every kept hand-out, compares the two, counts
     * mismatches and hands out the fresh result.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetydelightLogItemsMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long keptHits;
    public static long scans;
    public static long leanTests;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** the call site asking for the log list. */
    public static final int RECRAFT = 0;
    public static final int DISPLAY = 1;

    /**
     * Bumped by the Listeners. A kept list is only handed out while both still equal the values it
     * was stamped with.
     */
    static volatile int tagGeneration;
    static volatile int idGeneration;

    private static volatile boolean announcedMemo;
    private static volatile boolean announcedLean;

    // one kept list per call site, stamped with the tag contents and generations it was built against
    private record Kept(List<?> list, Object contents, int tagGen, int idGen) {}
    private static volatile Kept recraft;
    private static volatile Kept display;

    private static volatile HolderSet.Named<Item> logsTag;

    private GdLogs() {}

    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /**
     * Bumps the tag and id generations on tag reloads and id remaps, which invalidates the kept
     * lists. If the listeners cannot be registered, the memo stays off.
     */
    private static final class Listeners {
        /**
         * Nested holder so the listeners register on the first memo call; if READY is false, logs
         * always runs the original scan.
         */
        static final boolean READY = register();

        private static boolean register() {
            try {
                // HIGHEST priority lets the bump happen before lower-priority listeners of the
                // same event run.
                NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                        TagsUpdatedEvent.class, e -> tagGeneration++);
                NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                        IdMappingEvent.class, e -> idGeneration++);
                return true;
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: {} cannot listen for tag reloads and id remaps ({});"
                        + " Goety's Delight scans the item registry as before", MEMO_KEY, t.toString());
                return false;
            }
        }
    }

    /**
     * Returns null while the logs tag is missing, and the lookup is tried again on the next call;
     * once found, the named set is kept.
     */
    private static Object logsContents() {
        HolderSet.Named<Item> named = logsTag;
        if (named == null) {
            Optional<HolderSet.Named<Item>> found = BuiltInRegistries.ITEM.getTag(ItemTags.LOGS);
            if (found.isEmpty()) return null;
            logsTag = named = found.get();
        }
        return ((GdNamedContentsAccessor) (Object) named).bons$goetydelightLogContents();
    }

    /** the vanilla line fetches from the registry; the redirect asks here instead. */
    @SuppressWarnings("unchecked")
    public static List logs(int site, Operation<List> original) {
        if (!memo || !Listeners.READY) return original.call();
        // Generations are read before the scan, so a reload during it stamps the list with the old
        // number and the next call scans again.
        int tagGenNow = tagGeneration;
        int idGenNow = idGeneration;
        Object contents = logsContents();

        // Any site other than RECRAFT uses the display slot.
        Kept kept = site == RECRAFT ? recraft : display;
        // Contents are compared by identity: a new contents object for the logs tag counts as a
        // change even with equal members.
        if (contents == null || kept == null || kept.contents != contents
                || kept.tagGen != tagGenNow || kept.idGen != idGenNow) {
            List fresh = original.call();
            scans++;
            // only keep a list when the tag contents it was built against are known
            if (contents != null) {
                Kept newKept = new Kept(fresh, contents, tagGenNow, idGenNow);
                if (site == RECRAFT) recraft = newKept;
                else display = newKept;
                if (!announcedMemo) {
                    announcedMemo = true;
                    LOGGER.info("Bons and Furious: {}: Goety's Delight keeps its log item list until"
                            + " tags reload or item ids remap{}", MEMO_KEY,
                            SHADOW ? " (SHADOW MODE: every hand-out is compared with a fresh scan)" : "");
                }
            }
            return fresh;
        }
        // Shadow hand-outs are not counted as kept hits and always return the fresh list, so the
        // game sees the unpatched result.
        if (SHADOW) return shadow(site, kept.list, original.call());
        keptHits++;
        return kept.list;
    }

    @SuppressWarnings("unchecked")
    private static List shadow(int site, List kept, List fresh) {
        SHADOW_CHECKS.incrementAndGet();
        boolean same = kept.size() == fresh.size();
        // Same size, same order and same element identity are required; a reordering counts as a
        // mismatch.
        for (int i = 0; same && i < kept.size(); i++) same = kept.get(i) == fresh.get(i);
        // Only the first 20 mismatches are logged; the counter keeps counting.
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {} ({}): kept {} logs, a fresh scan"
                    + " found {}", MEMO_KEY, SHADOW_MISMATCHES.get(),
                    site == RECRAFT ? "RecraftBoatPlate" : "CraftingDisplayHandler",
                    kept.size(), fresh.size());
        }
        return fresh;
    }

    // ----- the leaner predicate, item by item. ------------------------------------------------

    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        // Computed once per class. Any reflection failure answers false, which routes that item
        // class through the original predicate.
        @Override protected Boolean computeValue(Class<?> c) {
            try {
                return inheritedFromItem(c, "getDefaultInstance", MethodType.methodType(ItemStack.class))
                        && inheritedFromItem(c, "builtInRegistryHolder",
                                MethodType.methodType(Holder.Reference.class))
                        && inheritedFromItem(c, "asItem", MethodType.methodType(Item.class))
                        && inheritedFromItem(c, "components",
                                MethodType.methodType(DataComponentMap.class))
                        && inheritedFromItem(c, "verifyComponentsAfterLoad",
                                MethodType.methodType(void.class, ItemStack.class));
            } catch (Throwable t) {
                return false;
            }
        }
    };

    /**
     * One-entry caches ahead of the ClassValue for runs of the same class. Each only ever holds a
     * class whose PLAIN answer it matches, so a stale read still answers correctly.
     */
    private static Class<?> lastAside;
    private static Class<?> lastPlain;

    private static boolean inheritedFromItem(Class<?> c, String name, MethodType type) {
        Class<?> d = Declared.holder(c, name, type);
        // A null from Declared.holder counts as not inherited.
        return d == Item.class
                || (d != null && d.getName().equals(
                        "net.neoforged.neoforge.common.extensions.IItemExtension"));
    }

    private static boolean plain(Class<?> c) {
        if (c == lastPlain) return true;
        if (c == lastAside) return false;
        if (PLAIN.get(c)) { lastPlain = c; return true; }
        lastAside = c;
        return false;
    }

    /**
     * For an item whose class inherits the stack and holder methods from Item (or NeoForge's
     * IItemExtension), the logs test is answered by the item's registry holder instead of building
     * a throwaway ItemStack; every other item goes through the original predicate.
     */
    public static boolean isLog(Item item, Operation<Boolean> original) {
        // A null item goes to the original predicate too.
        if (!lean || item == null || !plain(item.getClass())) return original.call(item);
        if (!announcedLean) {
            announcedLean = true;
            LOGGER.info("Bons and Furious: {}: Goety's Delight's log scan asks each item's tags"
                    + " directly (no throwaway ItemStack per item)", LEAN_KEY);
        }
        leanTests++;
        return item.builtInRegistryHolder().is(ItemTags.LOGS);
    }
}
