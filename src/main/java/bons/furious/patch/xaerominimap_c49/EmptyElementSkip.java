/*
 * Lets the listed minimap element renderers skip their element walk on frames where that tick's
 * first frame drew nothing from them. render wraps each renderer call. When the tick value is new,
 * it walks in full and stores how many elements were drawn. Later frames of the same tick with a
 * stored count of zero run the call with the renderer's provider marked, and leftOut reports that
 * mark. tick and listsChanged both advance the counter that makes each stored verdict stale.
 */
package bons.furious.patch.xaerominimap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

public final class EmptyElementSkip {

    /**
     * Only the text false, in any case, turns the skip off; an unset property counts as true.
     */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapEmptyElementRendererSkip", "true"));
    public static long full;
    public static long walksLeftOut;

    // Renderer classes whose element walk may be left out when they drew nothing.
    static final Set<String> AUDITED = Set.of(
        "xaero.common.minimap.waypoints.render.WaypointsIngameRenderer",
        "xaero.common.minimap.waypoints.render.WaypointsGuiRenderer",
        "xaero.common.minimap.render.radar.element.RadarRenderer",
        "xaero.hud.minimap.player.tracker.PlayerTrackerMinimapElementRenderer");

    /**
     * Caches per class whether its exact runtime name is in AUDITED, so a subclass of a listed
     * renderer does not match.
     */
    private static final ClassValue<Boolean> OURS = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return AUDITED.contains(type.getName());
        }
    };

    static long tick;
    private static MinimapElementRenderProvider<?, ?> skipProvider;
    private static volatile boolean announced;

    private EmptyElementSkip() {}

    public static void tick() {
        tick += 1L;
    }

    // Bumping the tick makes every renderer's verdict stale, so the next frame walks in full.
    public static void listsChanged() {
        tick += 1L;
    }

    /**
     * The caller owns seen, keyed by renderer identity; each entry holds the tick of its verdict
     * and the count that walk drew. original returns the next element index, so the count is its
     * result minus elementIndex.
     */
    public static int render(IdentityHashMap<Object, long[]> seen, MinimapElementRenderer<?, ?> renderer,
            int elementIndex, Operation<Integer> original, Object... args) {
        if (!enabled || renderer == null || !OURS.get(renderer.getClass())) {
            return original.call(args);
        }
        long[] st = seen.get(renderer);
        // Long.MIN_VALUE sends a renderer's first call down the full-walk branch.
        if (st == null) seen.put(renderer, st = new long[] { Long.MIN_VALUE, 0L });
        long t = tick;
        if (st[0] != t) {
            // Full walk: rebuilt radar lists or a new tick makes the verdict stale.
            int n = original.call(args);
            st[0] = t;
            // For example, elementIndex 4 and a result of 4 store 0, so this tick's later frames
            // take the skip branch.
            st[1] = n - elementIndex;
            full += 1L;
            return n;
        }
        if (st[1] != 0L) {
            // It drew on this tick's first frame: the walk stays.
            return original.call(args);
        }
        if (!announced) announce();
        // Restoring the earlier provider in finally keeps an outer mark intact after a nested call
        // or an exception.
        MinimapElementRenderProvider<?, ?> before = skipProvider;
        skipProvider = renderer.getProvider();
        walksLeftOut += 1L;
        try {
            return original.call(args);
        } finally {
            skipProvider = before;
        }
    }

    public static boolean leftOut(MinimapElementRenderProvider<?, ?> provider) {
        return provider != null && provider == skipProvider;
    }

    /**
     * Rechecks the volatile flag under the lock so the line is logged once.
     */
    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: xaerominimap_empty_element_renderer_skip applies (a minimap element"
                + " renderer that drew nothing on a tick's first frame skips its element walk until"
                + " the next tick)");
    }
}
