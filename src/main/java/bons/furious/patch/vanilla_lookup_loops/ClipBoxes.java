package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.SliceShape;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;

/**
 * The gate and shadow counters for {@code vanilla_clip_shape_box_memo}, which lets ray tests reuse
 * each block shape's box list instead of rebuilding it.
 *
 * <p>Only shapes of exactly {@code ArrayVoxelShape}, {@code CubeVoxelShape} or
 * {@code SliceShape} have their list kept.</p>
 *
 * <p>Gated by {@code bons_and_furious.clipShapeBoxMemo} (default on);
 * {@code ...clipShapeBoxMemo.shadow} rebuilds every kept list from the shape and warns (capped at
 * 20) when the two disagree.</p>
 */
public final class ClipBoxes {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.clipShapeBoxMemo=false} disables it. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.clipShapeBoxMemo", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.clipShapeBoxMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private ClipBoxes() {}

    /** Whether this shape's box list may be kept (see the class note). */
    public static boolean keepable(VoxelShape shape) {
        Class<?> c = shape.getClass();
        // An exact class match, so subclasses of these shapes are never kept.
        return c == ArrayVoxelShape.class || c == CubeVoxelShape.class || c == SliceShape.class;
    }

    /**
     * Called for a keepable shape; returns the list to keep, an immutable copy.
     */
    public static List<AABB> keep(List<AABB> fresh) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_clip_shape_box_memo applies (ray tests reuse each block shape's box list){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        // List.copyOf throws on a null element and hands out a list no caller can change.
        return List.copyOf(fresh);
    }

    /**
     * Shadow mode: rebuild the shape's boxes, warn on any difference from the kept list, and
     * return the rebuilt list.
     */
    public static List<AABB> shadow(VoxelShape shape, List<AABB> kept) {
        // The shape is rebuilt on every call, so shadow mode gives up the saving.
        List<AABB> fresh = shape.toAabbs();
        SHADOW_CHECKS.incrementAndGet();
        // AABB equality is by value, so an equal list rebuilt as new objects does not count as a
        // mismatch.
        if (!fresh.equals(kept)) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_clip_shape_box_memo shadow mismatch #{}: {} kept {} but now has {}",
                        m, shape, kept, fresh);
            }
        }
        // The rebuilt list is returned, not the kept one, so in shadow mode callers see what the
        // shape gives now.
        return fresh;
    }
}
