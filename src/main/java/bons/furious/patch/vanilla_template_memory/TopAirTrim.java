package bons.furious.patch.vanilla_template_memory;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Drops the air above a resource template's highest content. The bracket is kept per thread,
 * since templates load on several threads at once.
 */
public final class TopAirTrim {

    /** Templates trimmed so far. */
    public static final AtomicLong TEMPLATES = new AtomicLong();

    /** Open resource loads on this thread. */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private TopAirTrim() {}

    /** A resource load starts on this thread. */
    public static void enterResource() {
        DEPTH.get()[0]++;
    }

    /** A resource load ends on this thread. */
    public static void exitResource() {
        int[] d = DEPTH.get();
        if (d[0] > 0) d[0]--;
    }

    /** Whether this thread is inside a resource load. */
    public static boolean fromResource() {
        return DEPTH.get()[0] > 0;
    }

    /**
     * Removes, in place, the air entries above the highest non-air entry and above
     * {@code entityTop} ({@code Integer.MIN_VALUE}: no entity). A list without non-air entries is
     * left as it is.
     */
    public static void trim(List<StructureTemplate.StructureBlockInfo> blocks, int entityTop) {
        int top = Integer.MIN_VALUE;
        boolean content = false;
        for (StructureTemplate.StructureBlockInfo b : blocks) {
            if (!b.state().isAir()) {
                content = true;
                top = Math.max(top, b.pos().getY());
            }
        }
        if (!content) return;
        int keep = Math.max(top, entityTop);
        blocks.removeIf(b -> b.pos().getY() > keep && b.state().isAir());
    }
}
