package bons.furious.patch.immersive_overlays;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Batches the HUD blits of immersiveaircraft_hud_blit_batch into one
 * POSITION_TEX buffer per texture, drawn once, in the place of one draw per
 * blit.
 * <ul>
 *   <li>bypassed while ImmediatelyFast batches the HUD into its HUD source
 *       ({@code net.raphimc.immediatelyfast.feature.batching.HudBatchingBufferSource})
 *       and while Vivecraft's VR runs ({@code VRState.VR_RUNNING})</li>
 *   <li>a different texture flushes the batch</li>
 *   <li>the batch lives from {@link #begin} to {@link #end}</li>
 * </ul>
 * Switched off with system property
 * {@code bons_and_furious.immersiveaircraftHudBlitBatch} set to
 * {@code false}. With {@code .shadow=true} nothing is batched; the blits
 * are only counted.
 */
public final class HudQuadBatch {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.immersiveaircraftHudBlitBatch", "true"));

    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.immersiveaircraftHudBlitBatch.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Draws batching would have saved, counted in shadow mode. */
    public static final AtomicLong SHADOW_DRAWS_SAVED = new AtomicLong();
    public static final AtomicLong DRAWS = new AtomicLong();
    public static final AtomicLong BLITS = new AtomicLong();

    /**
     * Both probes run once at class load. A missing mod yields null, and its check then answers
     * false.
     */
    private static final Class<?> IF_HUD_SOURCE = immediatelyFastHudSource();
    private static final MethodHandle VR_RUNNING = vivecraftVrRunning();

    private static volatile boolean announced;

    // Batch state: open for the duration of one begin(...)/end(...) pair.
    private static GuiGraphics open;
    private static BufferBuilder builder;
    private static ResourceLocation texture;
    private static int quads;

    // Shadow state: blits of the current texture run are counted, never
    // queued.
    private static int shadowBlits;
    private static ResourceLocation shadowTexture;

    private HudQuadBatch() {}

    /**
     * Opens the batch for g. Declined (returns false, the stock calls run)
     * when switched off, when a batch is already open, off the render
     * thread, or while ImmediatelyFast batches the HUD or Vivecraft's VR
     * runs.
     */
    public static boolean begin(GuiGraphics g) {
        // An open batch declines a second begin, so batches never nest.
        if (!enabled || open != null || !RenderSystem.isOnRenderThread()
                || immediatelyFastBatching(g) || vrRunning()) {
            return false;
        }
        // In shadow mode builder stays null and blit never queues, so end has nothing to flush.
        if (SHADOW) {
            shadowBlits = 0;
            shadowTexture = null;
            open = g;
            return true;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersiveaircraft_hud_blit_batch applies"
                + " (Immersive Aircraft's vehicle health hearts are drawn in one call per texture"
                + " instead of one per heart)");
        }
        open = g;
        builder = null;
        texture = null;
        quads = 0;
        return true;
    }

    /**
     * Queues one blit into the open batch. Declines (the caller issues the
     * stock blit) when g has no open batch or in shadow mode.
     */
    public static boolean blit(GuiGraphics g, ResourceLocation atlas, int x, int y,
                               float u, float v, int w, int h, int texW, int texH) {
        if (open != g) {
            return false;
        }
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            // A texture change restarts the run. Only the second and later blits of a same-texture
            // run count as saved. Example: A, A, A, B, B saves 2 + 1 = 3 draws.
            if (shadowTexture != null && !shadowTexture.equals(atlas)) {
                shadowBlits = 0;
            }
            shadowTexture = atlas;
            if (++shadowBlits > 1) {
                SHADOW_DRAWS_SAVED.incrementAndGet();
            }
            // the shadow never queues: the stock blit still draws
            return false;
        }
        // Each draw binds one texture, so a new atlas draws what is queued first. equals compares
        // ids by value.
        if (texture != null && !texture.equals(atlas)) {
            flush();
        }
        // The builder is made lazily, so a batch without blits never begins a Tesselator buffer.
        if (builder == null) {
            builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX);
            texture = atlas;
        }
        int x1 = x;
        int x2 = x + w;
        int y1 = y;
        int y2 = y + h;
        int z = 0;
        // Float division, since u is a float. Example: u = 16, w = 9, texW = 256 gives u0 = 0.0625
        // and u1 = 25/256 ≈ 0.0977.
        float u0 = (u + 0.0F) / texW;
        float u1 = (u + w) / texW;
        float v0 = (v + 0.0F) / texH;
        float v1 = (v + h) / texH;
        // The pose is read per blit, so each quad keeps the transform current at its blit even if
        // the pose changes before the flush.
        Matrix4f pose = g.pose().last().pose();
        BufferBuilder bb = builder;
        // Corners go (x1,y1), (x1,y2), (x2,y2), (x2,y1) at z 0, making one QUADS quad per blit.
        bb.addVertex(pose, (float) x1, (float) y1, (float) z).setUv(u0, v0);
        bb.addVertex(pose, (float) x1, (float) y2, (float) z).setUv(u0, v1);
        bb.addVertex(pose, (float) x2, (float) y2, (float) z).setUv(u1, v1);
        bb.addVertex(pose, (float) x2, (float) y1, (float) z).setUv(u1, v0);
        quads++;
        BLITS.incrementAndGet();
        return true;
    }

    /** Flushes what is queued and closes the batch. Idempotent. */
    public static void end(GuiGraphics g) {
        // A different GuiGraphics or a second call finds open not equal to g and does nothing,
        // which keeps end idempotent.
        if (open != g) {
            return;
        }
        // The finally closes the batch even when the draw throws, so a failure cannot leave open
        // set and decline every later begin.
        try {
            if (!SHADOW) {
                flush();
            }
        } finally {
            open = null;
            builder = null;
            texture = null;
            quads = 0;
        }
    }

    private static void flush() {
        BufferBuilder bb = builder;
        ResourceLocation atlas = texture;
        // The fields are cleared before drawing, so a throw below cannot leave a stale builder for
        // the next blit.
        builder = null;
        texture = null;
        if (bb == null) {
            return;
        }
        int n = quads;
        quads = 0;
        // one draw for all queued quads of this texture
        RenderSystem.setShaderTexture(0, atlas);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        // build answers null when no vertex was added, and then nothing is drawn.
        MeshData mesh = bb.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
            DRAWS.incrementAndGet();
        } else if (n != 0) {
            LOGGER.debug("Bons and Furious: immersiveaircraft_hud_blit_batch built an empty batch of {} quads", n);
        }
    }

    private static boolean immediatelyFastBatching(GuiGraphics g) {
        if (IF_HUD_SOURCE == null) {
            return false;
        }
        try {
            return IF_HUD_SOURCE.isInstance(g.bufferSource());
        } catch (Throwable t) {
            // cannot read ImmediatelyFast's state: stand aside instead of
            // risking a double buffering
            return true;
        }
    }

    private static boolean vrRunning() {
        if (VR_RUNNING == null) {
            return false;
        }
        try {
            // The cast to boolean matches the getter's ()boolean type exactly, as invokeExact
            // requires.
            return (boolean) VR_RUNNING.invokeExact();
        } catch (Throwable t) {
            // cannot read Vivecraft's state: stand aside
            return true;
        }
    }

    private static Class<?> immediatelyFastHudSource() {
        try {
            return Class.forName(
                "net.raphimc.immediatelyfast.feature.batching.HudBatchingBufferSource",
                false, HudQuadBatch.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Throwable t) {
            // present but unreadable: the stand-aside of immediatelyFastBatching
            LOGGER.warn("Bons and Furious: immersiveaircraft_hud_blit_batch cannot tell"
                + " whether ImmediatelyFast batches the HUD ({}); the blits are left as shipped",
                t.toString());
            return Object.class; // every buffer source is an Object: stand aside
        }
    }

    private static MethodHandle vivecraftVrRunning() {
        try {
            Class<?> state = Class.forName("org.vivecraft.client_vr.VRState",
                false, HudQuadBatch.class.getClassLoader());
            // publicLookup reaches only a public static field. A missing field throws and takes
            // the warning path below.
            return MethodHandles.publicLookup()
                .findStaticGetter(state, "VR_RUNNING", boolean.class);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: immersiveaircraft_hud_blit_batch cannot read"
                + " Vivecraft's VR state ({}); the blits are left as shipped",
                t.toString());
            // vrRunning then always answers true, so begin declines every batch.
            return MethodHandles.constant(boolean.class, true); // fail closed
        }
    }
}
