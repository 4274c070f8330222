package bons.furious.patch.oculus_passes;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.irisshaders.iris.api.v0.IrisApi;

import org.slf4j.Logger;

/**
 * Selective shadow skip: these sites ask Iris whether the current pass is a shadow pass and drop
 * their work there.
 *
 * <p>Four sites ship: banner/shield pattern layers, entity name tags, sign text and item
 * enchantment glints. Each is gated by a system property, on by default. Each site also has a
 * {@code .shadow} mode ({@code bons_and_furious.<site>.shadow=true}) that counts what it would skip
 * and skips nothing, checked against a stack walk independent of Iris's own flag:
 * {@code shadowChecks} counts the checks, {@code shadowMismatches} the disagreements (the first
 * ones are logged) and {@code skippable} the work that would be dropped.
 */
public final class ShadowSkips {
    static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Probes only the public API class without initialising it. shadowPass checks this before Api
     * is loaded.
     */
    private static final boolean IRIS = present();
    /**
     * Compared by class name, so ImmediatelyFast need not be on the classpath.
     */
    private static final String IF_SIGN_ATLAS_POSE = "net.raphimc.immediatelyfast.feature.sign_text_buffering.NoSetTextAnglesMatrixStack";

    public static final class Site {
        public final String key;
        public volatile boolean enabled;
        public final boolean shadow;

        public final AtomicLong shadowChecks = new AtomicLong();
        public final AtomicLong shadowMismatches = new AtomicLong();
        public final AtomicLong skippable = new AtomicLong();

        private final String what;
        private volatile boolean announced;

        Site(String key, String camel, String what) {
            this.key = key;
            this.what = what;
            // Only "false" (case ignored) turns a site off. The flag is volatile, so it can be
            // flipped at runtime.
            this.enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + camel, "true"));
            // Fixed at startup; only "true" enables it.
            this.shadow = Boolean.getBoolean("bons_and_furious." + camel + ".shadow");
        }

        /** Whether the call site must skip its work. Always false in the site's shadow mode. */
        public boolean skip() {
            if (!this.enabled) {
                return false;
            }

            return decide(ShadowSkips.shadowPass());
        }

        /** Same, but a call off the render thread never counts as a shadow pass. */
        public boolean skipOnRenderThread() {
            if (!this.enabled) {
                return false;
            }

            // A shadow pass reported off the render thread is treated as a normal pass.
            return decide(ShadowSkips.shadowPass() && RenderSystem.isOnRenderThread());
        }

        private boolean decide(boolean shadowPass) {
            // Shadow mode never skips, whatever Iris reports.
            if (this.shadow) {
                verify(shadowPass);

                return false;
            }

            if (shadowPass && !this.announced) {
                this.announced = true;
                LOGGER.info("Bons and Furious: {} applies ({})", this.key, this.what);
            }

            return shadowPass;
        }

        private void verify(boolean shadowPass) {
            this.shadowChecks.incrementAndGet();

            if (shadowPass) {
                this.skippable.incrementAndGet();
            }

            // The stack walk runs on every check, but only in shadow mode.
            boolean inside = ShadowSkips.stackInShadowRenderer();

            if (inside != shadowPass) {
                long m = this.shadowMismatches.incrementAndGet();

                // Only the first 20 mismatches are logged; the counter keeps counting.
                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: Iris reports shadow pass {} but the call is {} ShadowRenderer.renderShadows", this.key, m, shadowPass, inside ? "inside" : "outside");
                }
            }

            if (!this.announced) {
                this.announced = true;
                LOGGER.info("Bons and Furious: {} applies in shadow mode (counting only, nothing is skipped)", this.key);
            }
        }
    }

    public static final Site BANNER_PATTERNS = new Site("oculus_shadow_skip_banner_patterns", "oculusShadowSkipBannerPatterns",
            "banner and shield pattern layers are left out of the shadow map; the base cloth still casts it");

    public static final Site NAME_TAGS = new Site("oculus_shadow_skip_name_tags", "oculusShadowSkipNameTags",
            "name tags are left out of the shadow map");

    public static final Site SIGN_TEXT = new Site("oculus_shadow_skip_sign_text", "oculusShadowSkipSignText",
            "sign text is left out of the shadow map");

    public static final Site ITEM_GLINT = new Site("oculus_shadow_skip_item_glint", "oculusShadowSkipItemGlint",
            "the enchantment glint of items and armour is left out of the shadow map; the items themselves still cast it");

    private ShadowSkips() {
    }

    private static boolean present() {
        try {
            Class.forName("net.irisshaders.iris.api.v0.IrisApi", false, ShadowSkips.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean shadowPass() {
        // Without Iris this is false, and Api is never loaded.
        return IRIS && Api.shadowPass();
    }

    /**
     * True while execution is inside {@code ShadowRenderer.renderShadows}, taken from the stack
     * instead of from Iris's flag.
     */
    static boolean stackInShadowRenderer() {
        // Matched by name, so no Iris class is loaded. anyMatch stops at the first matching frame.
        return StackWalker.getInstance().walk(frames -> frames.anyMatch(f ->
                f.getClassName().equals("net.irisshaders.iris.shadows.ShadowRenderer")
                        && f.getMethodName().equals("renderShadows")));
    }

    /**
     * The number of pattern layers to draw: none where banner patterns are skipped.
     */
    public static int patternCount(int size) {
        // Zero makes the caller draw no pattern layers.
        return BANNER_PATTERNS.skip() ? 0 : size;
    }

    /**
     * Whether the layer is drawn; false where banner patterns are skipped.
     */
    public static boolean drawBaseLayer() {
        return !BANNER_PATTERNS.skip();
    }

    /**
     * Never skips when the pose is ImmediatelyFast's sign text buffering stack.
     */
    public static boolean skipSignText(Object pose) {
        Site s = SIGN_TEXT;

        // Checked before the class-name test so a disabled site costs one field read; skip()
        // checks it again.
        if (!s.enabled) {
            return false;
        }

        if (pose != null && IF_SIGN_ATLAS_POSE.equals(pose.getClass().getName())) {
            return false;
        }

        return s.skip();
    }

    static final class Api {
        private Api() {
        }

        // Kept out of ShadowSkips so a missing Iris never fails this class.
        static boolean shadowPass() {
            return IrisApi.getInstance().isRenderingShadowPass();
        }
    }
}
