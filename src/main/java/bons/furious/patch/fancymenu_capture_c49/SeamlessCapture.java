package bons.furious.patch.fancymenu_capture_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.Screenshot;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Reads FancyMenu's seamless-loading screenshots back without stalling the frame: the texture
 * is copied into a pixel-pack buffer behind a fence, the buffer is mapped once the fence has
 * signalled, and the pixels are converted on a worker thread.
 *
 * <p>When another mod hooks the screenshot methods this patch relies on, FancyMenu's own
 * capture runs instead.
 *
 * <p>{@code -Dbons_and_furious.fancymenuSeamlessCaptureAsync=false} turns it off.
 */
public final class SeamlessCapture {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	/**
	 * Volatile, so switching it off at runtime is seen by the render thread.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.fancymenuSeamlessCaptureAsync", "true"));
	/** {@code -Dbons_and_furious.fancymenuSeamlessCaptureAsync.shadow=true} cross-checks every capture against FancyMenu's own. Costs the stall it removes. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.fancymenuSeamlessCaptureAsync.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Captures started on the asynchronous path. */
	public static long started;
	/** Captures delivered opaque, by polling or by {@link #finishNow()}. */
	public static long published;
	/** Captures completed synchronously by {@link #finishNow()}. */
	public static long finishedNow;
	/** Captures discarded by {@link #drop()}. */
	public static long dropped;
	/** Screenshots left to FancyMenu's own path. */
	public static long stockCaptures;
	/** Captures FancyMenu asked for while this patch stood aside for another mod, which kept the screenshot itself. */
	public static long stoodAside;

	private static volatile boolean announced;
	private static volatile boolean unsupportedLogged;

	/** A one-pixel stand-in returned while a capture is in flight. */
	private static NativeImage marker;

	/**
	 * Created once and reused, because isMarker compares by identity.
	 */
	public static NativeImage marker() {
		NativeImage m = marker;
		if (m == null) {
			marker = m = new NativeImage(1, 1, false);
		}
		return m;
	}

	public static boolean isMarker(NativeImage image) {
		// Identity, not content: any other 1x1 image is not the marker.
		return image != null && image == marker;
	}

	/** One capture in flight: the GPU copy behind {@link #fence}, and maybe a converted image in {@link #result}. */
	private static final class Pending {
		final int width;
		final int height;
		final long size;
		/** The fence behind the queued copy, or {@code 0} once deleted. */
		long fence;
		/** The mapped pixel-pack buffer, or {@code 0} once unmapped. */
		long mapped;
		/** The converted image, set once the copy out of the buffer is done. */
		volatile NativeImage result;
		/** Set once the mapped bytes are being copied into {@link #result}. */
		volatile boolean copying;
		/** FancyMenu's own synchronous readback, for the shadow check. */
		NativeImage shadow;

		Pending(int width, int height) {
			this.width = width;
			this.height = height;
			// Computed in long so large canvases do not overflow int. For example, 1920x1080 gives
			// 8,294,400 bytes.
			this.size = (long) width * height * 4L;
		}
	}

	/** Gives the address of a {@code NativeImage}'s pixels. */
	public interface NativeImagePixels {
		long bons$fancymenuCaptureC49Pixels();
	}

	/** The single in-flight capture. {@code null} when idle. */
	private static Pending pending;
	/** The one pack buffer, reused for every capture. {@code -1} until first use. */
	private static int buffer = -1;
	/** The buffer's size, so its storage is reallocated only when the canvas changes. */
	private static long bufferSize;

	private SeamlessCapture() {
	}

	/** Whether the driver has sync objects and mapped pack buffers; logs once when it has not. */
	private static boolean supported() {
		GLCapabilities caps = GL.getCapabilities();
		// 3.2 gives fence sync objects, 3.0 gives mapBufferRange and 2.1 gives pixel-pack buffers.
		boolean ok = caps.OpenGL32 && caps.OpenGL30 && caps.OpenGL21;
		if (!ok && !unsupportedLogged) {
			unsupportedLogged = true;
			LOGGER.warn("Bons and Furious: fancymenu_seamless_capture_async falls back to FancyMenu's own capture (no OpenGL 3.2 sync objects)");
		}
		return ok;
	}

	/** The shape of a handler method that another mixin merged into a class. */
	private static final Pattern HANDLER =
			Pattern.compile("^[a-zA-Z]+\\$[a-z]{3,}[0-9a-f]{3,}\\$");

	/** {@code Screenshot} methods this patch relies on. */
	private static final Set<String> SCREENSHOT_PATH = Set.of("takeScreenshot");

	/** {@code NativeImage} methods this patch captures, dispatches to or needs the bytes of. */
	private static final Set<String> NATIVE_IMAGE_PATH = Set.of("downloadTexture",
			"getPixelRGBA", "setPixelRGBA", "flipY", "checkAllocated", "isOutsideBounds", "getWidth", "getHeight", "format");

	private static final String OURS = "bons.furious.mixin.fancymenu_capture_c49.";
	private static final String FANCYMENU_ACCESSOR = "de.keksuccino.fancymenu.mixin.mixins.common.client.IMixinNativeImage";

	/** Resolved once per run, at the first capture. The merged methods do not change. */
	private static volatile String foreign;

	/**
	 * The first third-party mixin that merged into the capture sites, or {@code ""} when the
	 * sites are ours alone. The scan runs once and its result is kept.
	 */
	public static String foreignHook() {
		// null until the first scan; "" means no foreign hook. Two threads racing here both
		// compute the same result.
		String f = foreign;
		if (f == null) {
			f = scan(Screenshot.class, SCREENSHOT_PATH);
			// NativeImage is scanned only when Screenshot showed no foreign hook.
			if (f.isEmpty()) {
				f = scan(NativeImage.class, NATIVE_IMAGE_PATH);
			}
			foreign = f;
			if (!f.isEmpty()) {
				LOGGER.info("Bons and Furious: fancymenu_seamless_capture_async stands aside: another mod hooks the screenshot ({}), so FancyMenu's own capture runs", f);
			}
		}
		return f;
	}

	private static String scan(Class<?> c, Set<String> reliedOn) {
		try {
			for (Method m : c.getDeclaredMethods()) {
				MixinMerged merged = m.getAnnotation(MixinMerged.class);
				if (merged == null) {
					continue;
				}
				String mixin = merged.mixin();
				// Merges from this patch's own mixins and from FancyMenu's NativeImage accessor
				// are not foreign.
				if (mixin.startsWith(OURS) || mixin.equals(FANCYMENU_ACCESSOR)) {
					continue;
				}
				String name = m.getName();
				// A merged method counts when its name has the handler shape or it is one of the
				// methods relied on.
				if (HANDLER.matcher(name).find() || reliedOn.contains(name)) {
					return c.getSimpleName() + "." + name + " from " + mixin;
				}
			}
		} catch (Throwable t) {
			// If the methods cannot be read, the result is non-empty, so the patch stands aside.
			return "the merged methods of " + c.getSimpleName() + " could not be read: " + t;
		}
		return "";
	}

	/**
	 * The {@code takeScreenshot(RenderTarget)} wrapper. Starts a capture when one can be started;
	 * otherwise FancyMenu takes its own screenshot.
	 *
	 * @return {@link #marker()} while a capture is in flight, FancyMenu's own screenshot otherwise
	 */
	public static NativeImage capture(RenderTarget target, Operation<NativeImage> original) {
		// The cheap checks run before the reflective scan.
		if (!enabled || !RenderSystem.isOnRenderThread() || !supported()) {
			stockCaptures++;
			return original.call(target);
		}
		String otherHook = foreignHook();
		if (!otherHook.isEmpty()) {
			// Another mod hooks the screenshot, so the call is left exactly as it is.
			stoodAside++;
			// Standing aside is also counted as a stock capture.
			stockCaptures++;
			return original.call(target);
		}

		int width = target.width;
		int height = target.height;
		// A capture still in flight is released first, so the single buffer is unmapped and free.
		drop();
		Pending p = new Pending(width, height);

		// Queue the copy into the pack buffer; nothing here waits for the GPU.
		int previousPack = GlStateManager._getInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
		if (buffer < 0) {
			buffer = GlStateManager._glGenBuffers();
		}
		// The earlier pack binding was saved above and is restored after the copy, so other code's
		// state is unchanged.
		GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, buffer);
		// Storage is reallocated only when the byte size changes, for example on a resize.
		if (bufferSize != p.size) {
			GL15.glBufferData(GL21.GL_PIXEL_PACK_BUFFER, p.size, GL15.GL_STREAM_READ);
			bufferSize = p.size;
		}
		RenderSystem.bindTexture(target.getColorTextureId());
		NativeImage.Format.RGBA.setPackPixelStoreState();
		// With a pack buffer bound, the last argument is an offset into that buffer. The call
		// queues the copy and does not wait.
		GL11.nglGetTexImage(GL11.GL_TEXTURE_2D, 0, NativeImage.Format.RGBA.glFormat(), GL11.GL_UNSIGNED_BYTE, 0L);
		GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, previousPack);
		// Issued after the copy, so a signalled fence means the pixels are in the buffer.
		p.fence = GL32.glFenceSync(GL32.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);

		if (SHADOW) {
			// FancyMenu's own readback stalls the frame. This only happens under shadow.
			p.shadow = original.call(target);
		}
		pending = p;
		started++;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: fancymenu_seamless_capture_async applies (FancyMenu's seamless-loading captures are read back without a frame stall)");
		}
		return marker();
	}

	/**
	 * Advances the pending capture by what its fence allows, and publishes when it has the image.
	 * The fence is only polled; the conversion runs on a worker.
	 *
	 * @return the finished image, or {@code null} when there is nothing to publish yet
	 */
	public static NativeImage poll() {
		Pending p = pending;
		if (p == null || !RenderSystem.isOnRenderThread()) {
			return null;
		}
		if (p.result == null && !p.copying) {
			// A zero timeout with no flags polls without blocking.
			int status = GL32.glClientWaitSync(p.fence, 0, 0L);
			if (status == GL32.GL_TIMEOUT_EXPIRED) {
				return null;
			}
			if (status == GL32.GL_WAIT_FAILED) {
				// The fence could not be waited on; finish the capture here.
				return finishNow();
			}
			// Signalled: map the buffer and convert on a worker.
			GL32.glDeleteSync(p.fence);
			// Zeroed after deletion, so drop and finishNow do not delete the fence again.
			p.fence = 0;
			map(p);
			// Set before the worker is submitted, so the next poll waits for the result instead of
			// mapping again.
			p.copying = true;
			Util.backgroundExecutor().execute(() -> p.result = convert(p));
			return null;
		}
		if (p.result == null) {
			// The worker has the pixels; a later poll takes them.
			return null;
		}
		return publish(p);
	}

	/**
	 * Completes the pending capture on the render thread, waiting for the GPU and for the
	 * conversion when they are not done yet. Off the render thread the capture is dropped.
	 */
	public static NativeImage finishNow() {
		Pending p = pending;
		if (p == null) {
			return null;
		}
		if (!RenderSystem.isOnRenderThread()) {
			LOGGER.warn("Bons and Furious: fancymenu_seamless_capture_async: a pending capture was saved off the render thread and is dropped");
			pending = null;
			return null;
		}
		if (p.result == null && !p.copying) {
			// The flush flag makes sure the fence reaches the GPU, so the waits end.
			if (p.fence != 0) {
				// Wait for the GPU in one-second steps.
				while (GL32.glClientWaitSync(p.fence, GL32.GL_SYNC_FLUSH_COMMANDS_BIT, 1_000_000_000L) == GL32.GL_TIMEOUT_EXPIRED) {
					Thread.onSpinWait();
				}
				GL32.glDeleteSync(p.fence);
				p.fence = 0;
			}
			map(p);
			p.copying = true;
			// The conversion runs right here, on the render thread.
			p.result = convert(p);
		}
		// A worker may still be converting; wait for it.
		while (p.result == null) {
			Thread.onSpinWait();
		}
		finishedNow++;
		return publish(p);
	}

	/**
	 * Discards the pending capture and, on the render thread, releases what it holds.
	 */
	public static void drop() {
		Pending p = pending;
		if (p == null) {
			return;
		}
		// Cleared first, so a poll does not publish a capture that is being dropped.
		pending = null;
		dropped++;
		if (!RenderSystem.isOnRenderThread()) {
			// GL objects can only be released on the render thread.
			return;
		}
		if (p.fence != 0) {
			GL32.glDeleteSync(p.fence);
		}
		// Unmapping would invalidate the address the worker is reading from.
		if (p.copying) {
			// The worker reads the mapped bytes; wait for it before unmapping.
			while (p.result == null) {
				Thread.onSpinWait();
			}
		}
		unmap(p);
		if (p.result != null) {
			p.result.close();
		}
		if (p.shadow != null) {
			p.shadow.close();
		}
	}

	/**
	 * Maps the capture's pixel-pack buffer for reading. The previous binding is restored.
	 */
	private static void map(Pending p) {
		int previousPack = GlStateManager._getInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
		GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, buffer);
		// A read-only mapping of the capture's full byte size.
		p.mapped = GL30.nglMapBufferRange(GL21.GL_PIXEL_PACK_BUFFER, 0L, p.size, GL30.GL_MAP_READ_BIT);
		GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, previousPack);
	}

	private static void unmap(Pending p) {
		if (p.mapped == 0L) {
			return;
		}
		int previousPack = GlStateManager._getInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
		GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, buffer);
		GL15.glUnmapBuffer(GL21.GL_PIXEL_PACK_BUFFER);
		GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, previousPack);
		// Zero marks the buffer as unmapped, so unmap can safely be called from both publish and
		// drop.
		p.mapped = 0L;
	}

	/**
	 * Copies the mapped pixels into a new image, makes every pixel opaque and flips the image
	 * vertically.
	 */
	private static NativeImage convert(Pending p) {
		NativeImage image = new NativeImage(p.width, p.height, false);
		long dst = ((NativeImagePixels) (Object) image).bons$fancymenuCaptureC49Pixels();
		// With no mapped address, the pixel copy is skipped and only the alpha and flip steps run.
		if (p.mapped != 0L) {
			MemoryUtil.memCopy(p.mapped, dst, p.size);
		}
		long end = dst + p.size;
		for (long a = dst; a < end; a += 4L) {
			// On a little-endian host, the top byte of each int is the pixel's fourth byte, alpha,
			// which becomes 255.
			MemoryUtil.memPutInt(a, MemoryUtil.memGetInt(a) | 0xFF000000);
		}
		// Rows come out of GL bottom-first and are flipped to top-first.
		image.flipY();
		return image;
	}

	/**
	 * Delivers the finished capture and retires it. When shadowing, FancyMenu's own screenshot
	 * is compared with it and closed here.
	 */
	private static NativeImage publish(Pending p) {
		// Unmapped before returning, so the single buffer can take the next capture.
		unmap(p);
		pending = null;
		published++;
		NativeImage image = p.result;
		if (p.shadow != null) {
			SHADOW_CHECKS.incrementAndGet();
			// Only the first 20 mismatches are logged; the counter keeps counting after that.
			if (!same(image, p.shadow) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
				LOGGER.warn("Bons and Furious: fancymenu_seamless_capture_async shadow mismatch: the asynchronous capture differs from FancyMenu's own");
			}
			// The shadow image is closed here; the caller owns the returned image.
			p.shadow.close();
		}
		return image;
	}

	private static boolean same(NativeImage a, NativeImage b) {
		if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
			return false;
		}
		long pa = ((NativeImagePixels) (Object) a).bons$fancymenuCaptureC49Pixels();
		long pb = ((NativeImagePixels) (Object) b).bons$fancymenuCaptureC49Pixels();
		long n = (long) a.getWidth() * a.getHeight() * 4L;
		// Compared 8 bytes at a time, with the tail compared byte by byte. For example, 3x1 pixels
		// make 12 bytes: one long, then 4 single bytes.
		for (long i = 0; i < n; i += 8L) {
			if (n - i >= 8L) {
				if (MemoryUtil.memGetLong(pa + i) != MemoryUtil.memGetLong(pb + i)) {
					return false;
				}
			} else {
				for (long j = i; j < n; j++) {
					if (MemoryUtil.memGetByte(pa + j) != MemoryUtil.memGetByte(pb + j)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Copies the pixels behind this image into an array.
	 */
	public static byte[] bytes(NativeImage image) {
		long ptr = ((NativeImagePixels) (Object) image).bons$fancymenuCaptureC49Pixels();
		// A fresh copy: later changes to the image do not reach the array.
		byte[] out = new byte[image.getWidth() * image.getHeight() * 4];
		for (int i = 0; i < out.length; i++) {
			out[i] = MemoryUtil.memGetByte(ptr + i);
		}
		return out;
	}

	public static boolean pending() {
		return pending != null;
	}
}
