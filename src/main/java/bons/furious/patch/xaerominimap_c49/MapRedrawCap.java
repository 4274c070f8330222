/*
 * Throttles the minimap picture redraw. redraw returns false when every input matches the snapshot
 * taken at the last redraw and less than the configured interval has passed since then. Otherwise
 * it stores the new snapshot and time and returns true. Framebuffers, the dimension key and the
 * loaded block data are compared by identity; sizes, settings and numbers are compared by value.
 */
package bons.furious.patch.xaerominimap_c49;

import bons.pure.config.PureConfig;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.write.MinimapWriter;

public final class MapRedrawCap {

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapMapRedrawCap", "true"));
    public static long redraws;
    public static long kept;

    /**
     * Time of the last call that returned true; MIN_VALUE means none yet and forces the first call
     * to redraw.
     */
    private static long last = Long.MIN_VALUE;
    private static Object scaling;
    private static Object rotation;
    private static Object dimension;
    private static Object blocks;
    private static int sw, sh, rw, rh, view, lvl, shp, lx, lz, levels;
    private static boolean world, north, cave;
    private static double dimScale, zoom;
    private static volatile boolean announced;

    private MapRedrawCap() {}

    /**
     * Nested holder, so the config is read when the interval is first used. With a cap of 60 the
     * interval is 1,000,000,000 / 60 = 16,666,666 ns.
     */
    private static final class Value {
        static final long INTERVAL_NS = 1_000_000_000L / PureConfig.intValue("xaerominimap_map_redraw_cap", 60, 1, 1000);
    }

    public static boolean redraw(RenderTarget scalingFb, RenderTarget rotationFb, double zoomNow,
            MinimapProcessor minimap, ResourceKey<Level> mapDimension, double mapDimensionScale, int viewW,
            int level, boolean useWorldMap, boolean lockedNorth, int shape, boolean caveMode) {
        if (!enabled) return true;
        long now = System.nanoTime();
        // A null processor or writer reads as null blocks and zero chunk and level values, which
        // then compare like any other snapshot.
        MinimapWriter writer = minimap == null ? null : minimap.getMinimapWriter();
        Object loaded = writer == null ? null : writer.getLoadedBlocks();
        int loadedX = writer == null ? 0 : writer.getLoadedMapChunkX();
        int loadedZ = writer == null ? 0 : writer.getLoadedMapChunkZ();
        int loadedLevels = writer == null ? 0 : writer.getLoadedLevels();
        // A null framebuffer makes same false, so the map redraws on every call until both buffers
        // exist. Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        boolean same = last != Long.MIN_VALUE
            && scalingFb == scaling
            && rotationFb == rotation
            && scalingFb != null && rotationFb != null
            && scalingFb.width == sw && scalingFb.height == sh
            && rotationFb.width == rw && rotationFb.height == rh
            && viewW == view && level == lvl && useWorldMap == world && lockedNorth == north
            && shape == shp && caveMode == cave && mapDimension == dimension
            && Double.compare(mapDimensionScale, dimScale) == 0 && Double.compare(zoomNow, zoom) == 0
            && loaded == blocks && loadedX == lx && loadedZ == lz && loadedLevels == levels;
        // The interval counts from the last redraw, not the last call: with a cap of 60, unchanged
        // calls at 0, 10 and 17 ms redraw, keep, then redraw.
        if (same && now - last < Value.INTERVAL_NS) {
            if (!announced) announce();
            kept += 1L;
            return false;
        }
        last = now;
        scaling = scalingFb;
        rotation = rotationFb;
        // Sizes change only for non-null buffers; a null buffer already fails the next comparison.
        if (scalingFb != null) { sw = scalingFb.width; sh = scalingFb.height; }
        if (rotationFb != null) { rw = rotationFb.width; rh = rotationFb.height; }
        view = viewW;
        lvl = level;
        world = useWorldMap;
        north = lockedNorth;
        shp = shape;
        cave = caveMode;
        dimension = mapDimension;
        dimScale = mapDimensionScale;
        zoom = zoomNow;
        blocks = loaded;
        lx = loadedX;
        lz = loadedZ;
        levels = loadedLevels;
        redraws += 1L;
        return true;
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        // The rate is derived back from the interval by integer division, so a cap of 60 logs
        // 1,000,000,000 / 16,666,666 = 60.
        LogManager.getLogger("Bons and Furious")
            .info("Bons and Furious: xaerominimap_map_redraw_cap applies (the minimap picture is redrawn at most "
                + (1_000_000_000L / Value.INTERVAL_NS) + " times per second)");
    }
}
