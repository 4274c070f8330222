package bons.furious.patch.oculus_passes;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.VanillaRenderingPipeline;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

import org.slf4j.Logger;

/**
 * Oculus: "oculus_vanilla_buffers_without_shaders" lets entities use vanilla's buffers while no
 * shader pack is in use, instead of Iris's batching.
 *
 * <p>Iris is optional and only reached through the nested {@link Pipelines} holder, so this class
 * loads without it.
 *
 * <p>{@code bons_and_furious.oculusVanillaBuffersWithoutShaders=false} keeps Iris's batching;
 * {@code bons_and_furious.oculusVanillaBuffersWithoutShaders.shadow=true} counts what would happen
 * and changes nothing.
 */
public final class NoPackBuffers {
    static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Probed once at class load. vanillaPipelineThisFrame and packInUse check it before touching
     * Pipelines, so Pipelines is not loaded through them without Iris.
     */
    private static final boolean IRIS = present();

    /**
     * Only the value "false" (case ignored) turns the feature off. The field is volatile, so a
     * runtime change is visible to other threads.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.oculusVanillaBuffersWithoutShaders", "true"));

    /**
     * Boolean.getBoolean accepts only "true", case ignored. It is read once, so shadow mode cannot
     * be toggled at runtime.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.oculusVanillaBuffersWithoutShaders.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();
    public static final AtomicLong SHADOW_UNKNOWN = new AtomicLong();

    /**
     * Shared by act and verify: whichever logs first sets it, so only one of the two announcements
     * appears.
     */
    private static volatile boolean announced;

    private NoPackBuffers() {
    }

    private static boolean present() {
        try {
            // initialize=false loads the class without running Iris's static initialisers. Any
            // Throwable, including linkage errors, counts as absent.
            Class.forName("net.irisshaders.iris.Iris", false, NoPackBuffers.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether the pipeline Iris holds for the current dimension is its vanilla pipeline.
     */
    public static boolean vanillaPipelineThisFrame() {
        return IRIS && Pipelines.vanillaPipelineThisFrame();
    }

    public static boolean packInUse() {
        return IRIS && Pipelines.packInUse();
    }

    /**
     * Whether the pipeline mapped to {@code dimension} is Iris's vanilla pipeline.
     */
    public static boolean nextIsVanilla(Map<?, ?> perDimension, Object dimension) {
        return Pipelines.nextIsVanilla(perDimension, dimension);
    }

    /**
     * Predicts whether this frame runs without a shader pack; false while the feature is off.
     */
    public static boolean predictVanilla() {
        return enabled && vanillaPipelineThisFrame();
    }

    /**
     * True only for a predicted-vanilla frame outside shadow mode. Shadow mode always gets false,
     * so batching stays there. The first true logs the announcement once.
     */
    public static boolean act(boolean predictedVanilla) {
        if (predictedVanilla && !SHADOW) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: oculus_vanilla_buffers_without_shaders applies (no shader pack: entities use vanilla's buffers)");
            }

            return true;
        }

        return false;
    }

    /**
     * Keeps each nested frame's prediction on a bit stack so {@link #end()} answers with the
     * prediction of the matching {@link #begin()}. Frames nested 62 or more deep are treated as not
     * vanilla.
     */
    public static final class Frames {
        /**
         * Predictions of the innermost min(depth, 62) open frames, newest in the lowest bit.
         * Example: begin(true) then begin(false) leaves bits 0b10; end() pops false, then true.
         */
        private long bits;
        private int depth;

        public boolean begin() {
            // At depth 62 or more the pipeline lookup is skipped, since its result would not be
            // stored.
            return begin(this.depth < 62 && predictVanilla());
        }

        /**
         * Returns false when the frame takes vanilla's buffers, true when Iris's batching runs.
         */
        public boolean begin(boolean predictedVanilla) {
            boolean vanilla = false;

            if (this.depth < 62) {
                vanilla = predictedVanilla;
                bits = bits << 1 | (vanilla ? 1L : 0L);
            }

            // Depth is counted even above 62, so the matching end() calls pop nothing and the
            // stack stays aligned.
            this.depth++;

            return !act(vanilla);
        }

        public boolean end() {
            boolean vanilla = false;

            // An end() without a matching begin() leaves depth at zero and answers as not vanilla.
            if (this.depth > 0) {
                this.depth--;

                // After the decrement, depth is the level being closed; levels at 62 or beyond
                // pushed no bit.
                if (this.depth < 62) {
                    vanilla = (bits & 1L) != 0L;
                    bits >>>= 1;
                }
            }

            // Runs once per begin/end pair, on the closing side only.
            verify(vanilla);

            return !act(vanilla);
        }

        public int depth() {
            return this.depth;
        }
    }

    /**
     * In shadow mode, counts predicted-vanilla frames against whether a pack really is in use; a
     * mismatch is logged as a warning for the first few times.
     */
    public static void verify(boolean predictedVanilla) {
        // Counts only while shadow mode and the feature are both on.
        if (!SHADOW || !enabled) {
            return;
        }

        SHADOW_CHECKS.incrementAndGet();
        // Reads the pipeline Iris is using now, a different source from the per-dimension map
        // behind the prediction.
        boolean pack = packInUse();

        if (predictedVanilla) {
            SHADOW_SKIPPABLE.incrementAndGet();

            if (pack) {
                long m = SHADOW_MISMATCHES.incrementAndGet();

                // Only the first 20 mismatches are logged; the counter keeps counting.
                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: oculus_vanilla_buffers_without_shaders shadow mismatch #{}: the frame was predicted without a shader pack but used one", m);
                }
            }
        } else if (!pack) {
            // Frames not predicted vanilla although no pack was in use.
            SHADOW_UNKNOWN.incrementAndGet();
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: oculus_vanilla_buffers_without_shaders applies in shadow mode (counting only, batching stays)");
        }
    }

    /**
     * Holds every Iris reference so the enclosing class loads without Iris.
     */
    static final class Pipelines {
        private static final MethodHandle MANAGER;
        private static final MethodHandle PER_DIMENSION;
        /**
         * Set by a failed static init as well, so at most one warning is ever logged.
         */
        private static volatile boolean warned;

        static {
            MethodHandle manager = null, perDimension = null;
            Throwable why = null;

            try {
                // Fields are looked up by name. If either is missing, both handles stay null and
                // every query takes its fallback.
                manager = getter(Iris.class, "pipelineManager");
                perDimension = getter(PipelineManager.class, "pipelinesPerDimension");
            } catch (Throwable t) {
                why = t;
                manager = null;
                perDimension = null;
            }

            MANAGER = manager;
            PER_DIMENSION = perDimension;

            if (why != null) {
                warned = true;
                LOGGER.warn("Bons and Furious: oculus_vanilla_buffers_without_shaders cannot read Iris's pipeline state ({}); every frame keeps Iris's batching", why.toString());
            }
        }

        private Pipelines() {
        }

        private static MethodHandle getter(Class<?> owner, String name) throws ReflectiveOperationException {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);

            // Unreflected after setAccessible, so the handle reads the field whatever its access
            // modifier.
            return MethodHandles.lookup().unreflectGetter(f);
        }

        static boolean packInUse() {
            // Without the handle a pack is assumed in use, which keeps the stock path.
            if (MANAGER == null) {
                return true;
            }

            try {
                // invokeExact needs the call-site type to match the field's exactly. A mismatch
                // throws and lands in the catch.
                PipelineManager m = (PipelineManager) MANAGER.invokeExact();

                if (m == null) {
                    // No manager yet counts as no pack.
                    return false;
                }

                WorldRenderingPipeline p = m.getPipelineNullable();

                // A null pipeline counts as no pack; any pipeline other than Iris's vanilla one
                // counts as a pack.
                return p != null && !(p instanceof VanillaRenderingPipeline);
            } catch (Throwable t) {
                warnOnce(t);

                return true;
            }
        }

        static boolean vanillaPipelineThisFrame() {
            // A missing handle predicts not vanilla, which keeps batching.
            if (MANAGER == null || PER_DIMENSION == null) {
                return false;
            }

            try {
                PipelineManager m = (PipelineManager) MANAGER.invokeExact();

                if (m == null) {
                    return false;
                }

                return nextIsVanilla((Map<?, ?>) PER_DIMENSION.invokeExact(m), Iris.getCurrentDimension());
            } catch (Throwable t) {
                warnOnce(t);

                return false;
            }
        }

        static boolean nextIsVanilla(Map<?, ?> perDimension, Object dimension) {
            // A null map or an absent entry gives false.
            return perDimension != null && perDimension.get(dimension) instanceof VanillaRenderingPipeline;
        }

        private static void warnOnce(Throwable t) {
            if (warned) {
                return;
            }

            warned = true;
            LOGGER.warn("Bons and Furious: oculus_vanilla_buffers_without_shaders could not read Iris's pipeline state ({}); the stock path is used", t.toString());
        }
    }
}
