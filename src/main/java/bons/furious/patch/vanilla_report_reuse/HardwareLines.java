package bons.furious.patch.vanilla_report_reuse;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.SystemReport;

import org.slf4j.Logger;

/**
 * vanilla_system_report_hardware_reuse. The processor, graphics and physical memory groups of a
 * system report are rendered once; later reports write the remembered detail lines instead of
 * running the group again. A group that added a line with the value "ERR", or whose run changed
 * lines that were already present, is never kept.
 *
 *   -Dbons_and_furious.systemReportHardwareReuse=false      off
 *   -Dbons_and_furious.systemReportHardwareReuse.shadow=true reuse nothing, compare every rendering
 */
public final class HardwareLines {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Any value other than "false" (in any case) leaves the patch on, and so does a missing
     * property.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.systemReportHardwareReuse", "true"));
    /**
     * Read once when the class loads. In shadow mode every group runs its original, and a group is
     * kept only on its first run.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.systemReportHardwareReuse.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The groups whose lines are reused. */
    private static final List<String> STATIC = List.of("processor", "graphics", "physical memory");

    /** Per group: the lines the first run appended, with their rendered values. */
    private static final Map<String, List<String[]>> KEPT = new ConcurrentHashMap<>();
    private static volatile boolean announced;

    private HardwareLines() {}

    /**
     * Wraps one group call of the report. A kept group writes its remembered lines and skips the
     * original; otherwise the original runs and the lines it appended to the detail map are kept
     * (or, in shadow mode, compared with the kept ones).
     */
    public static void group(SystemReport report, Map<String, String> details, String group,
                             Runnable body, Operation<Void> original) {
        if (!enabled || !STATIC.contains(group)) {
            original.call(report, group, body);
            return;
        }
        // Null until a run of this group has been kept, and null again after reset().
        List<String[]> kept = KEPT.get(group);
        if (kept != null && !SHADOW) {
            for (String[] line : kept) {
                report.setDetail(line[0], line[1]);
            }
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_system_report_hardware_reuse applies (system reports reuse the "
                        + "processor, graphics and memory module lines)");
            }
            return;
        }
        // added() matches entries by position, so the earlier entries must iterate in the same
        // order after the group runs. Values go through String.valueOf so that a null value
        // compares as "null" instead of failing.
        var before = new java.util.ArrayList<Map.Entry<String, String>>(details.size());
        for (var e : details.entrySet()) {
            before.add(Map.entry(e.getKey(), String.valueOf(e.getValue())));
        }
        // Stays false when the original never calls the body or the body throws. Nothing is kept
        // or compared in that case.
        boolean[] ran = new boolean[1];
        original.call(report, group, (Runnable) () -> {
            body.run();
            ran[0] = true;
        });
        List<String[]> lines = added(details, before);
        // Null means the map shrank or an earlier entry changed, so the group is not a pure append
        // and is never kept.
        if (lines == null || !ran[0]) {
            return;
        }
        if (kept == null) {
            for (String[] line : lines) {
                // A line valued "ERR" is never kept, so the next report runs this group again.
                if ("ERR".equals(line[1])) {
                    return;
                }
            }
            // If two threads record the same group at once, only the first list is kept.
            // List.copyOf makes the outer list unmodifiable.
            KEPT.putIfAbsent(group, List.copyOf(lines));
            return;
        }
        // shadow: compare the kept lines with the ones this run appended
        SHADOW_CHECKS.incrementAndGet();
        // The comparison depends on order. A mismatch is only counted: the kept lines stay, and
        // this run's lines are already in the map.
        boolean same = kept.size() == lines.size();
        for (int i = 0; same && i < kept.size(); i++) {
            same = kept.get(i)[0].equals(lines.get(i)[0]) && kept.get(i)[1].equals(lines.get(i)[1]);
        }
        if (!same) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged, but the counter keeps counting.
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_system_report_hardware_reuse shadow mismatch #{} in group {}", m, group);
            }
        }
    }

    /**
     * The lines appended after the entries in {@code before}, or null when the map shrank or one of
     * the earlier entries changed.
     */
    private static List<String[]> added(Map<String, String> details, List<Map.Entry<String, String>> before) {
        if (details.size() < before.size()) {
            return null;
        }
        var out = new java.util.ArrayList<String[]>();
        int i = 0;
        for (var e : details.entrySet()) {
            if (i < before.size()) {
                var b = before.get(i);
                // Compares through String.valueOf on both sides, the same way the snapshot was
                // taken.
                if (!b.getKey().equals(e.getKey()) || !b.getValue().equals(String.valueOf(e.getValue()))) {
                    return null; // a line was overwritten, the group is not a pure append
                }
            } else {
                out.add(new String[]{e.getKey(), e.getValue()});
            }
            i++;
        }
        return out;
    }

    public static void reset() {
        // Each group runs again on its next report and is recorded anew. The announcement flag is
        // not reset.
        KEPT.clear();
    }

    /** Groups kept so far. */
    public static int keptGroups() {
        return KEPT.size();
    }
}
