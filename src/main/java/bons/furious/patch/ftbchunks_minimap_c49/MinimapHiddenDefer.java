package bons.furious.patch.ftbchunks_minimap_c49;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftbchunks.FTBChunksWorldConfig;
import dev.ftb.mods.ftbchunks.client.FTBChunksClientConfig;
import dev.ftb.mods.ftbchunks.client.gui.ChunkScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL21;

/**
 * {@code ftbchunks_hidden_minimap_upload_defer}: while FTB Chunks' minimap is hidden, the
 * texture uploads of its rebuild are kept back instead of sent to the GPU, and flushed into
 * the texture once it is shown or read, or before one of the held images is released.
 */
public final class MinimapHiddenDefer {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Default on; {@code java -Dbons_and_furious.ftbchunksHiddenMinimapUploadDefer=false} turns it off. */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ftbchunksHiddenMinimapUploadDefer", "true"));

	public static long hiddenRebuilds;
	public static long keptUploads;
	public static long visibleFlushes;
	public static long readerFlushes;
	public static long releaseFlushes;
	public static long flushedUploads;
	public static long flushRefused;

	private static volatile boolean announced;

	private MinimapHiddenDefer() {
	}

	/**
	 * Whether the minimap is currently not drawn: hud hidden, debug screen, minimap disabled or
	 * never visible, or not allowed by the server. An open chunk screen counts as shown.
	 */
	static boolean hiddenNow() {
		Minecraft mc = Minecraft.getInstance();

		// The chunk screen draws this map, so it counts as shown even when the hud is hidden.
		if (mc.screen instanceof ScreenWrapper wrapper && wrapper.getGui() instanceof ChunkScreen) {
			return false;
		}

		return mc.options.hideGui
				|| mc.getDebugOverlay().showDebugScreen()
				|| !FTBChunksClientConfig.MINIMAP_ENABLED.get()
				|| FTBChunksClientConfig.MINIMAP_VISIBILITY.get() == 0
				|| !FTBChunksWorldConfig.shouldShowMinimap(mc.player);
	}

	/**
	 * 225 entries. Once full, later uploads are not kept and run at once, because upload returns
	 * true.
	 */
	private static final int CAP = 15 * 15;

	/** The deferred uploads, in {@code upload()} argument order (no object per upload). */
	private static final NativeImage[] E_IMG = new NativeImage[CAP];
	private static final int[] E_X = new int[CAP];
	private static final int[] E_Y = new int[CAP];
	private static final int[] E_SX = new int[CAP];
	private static final int[] E_SY = new int[CAP];
	private static final int[] E_W = new int[CAP];
	private static final int[] E_H = new int[CAP];
	private static final boolean[] E_BLUR = new boolean[CAP];
	private static int entries;

	private static boolean skipping;
	private static boolean stale;

	public static void loopStart() {
		// Skipping is decided once per rebuild, and only on the render thread. A new hidden
		// rebuild starts empty, so uploads kept from an earlier one are dropped without reaching
		// the texture.
		skipping = enabled && RenderSystem.isOnRenderThread() && hiddenNow();
		if (skipping) {
			clearEntries();
		}
	}

	/** @return {@code true} to let FTB Chunks' own {@code upload(...)} run, {@code false} when it was deferred. */
	public static boolean upload(NativeImage image, int level, int x, int y, int unpackSkipPixels, int unpackSkipRows,
			int width, int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
		if (!skipping) {
			return true;
		}

		// only plain level-0 uploads of images that stay open can be replayed later
		if (level == 0 && !clamp && !mipmap && !autoClose && entries != CAP) {
			E_IMG[entries] = image;
			E_X[entries] = x;
			E_Y[entries] = y;
			E_SX[entries] = unpackSkipPixels;
			E_SY[entries] = unpackSkipRows;
			E_W[entries] = width;
			E_H[entries] = height;
			E_BLUR[entries] = blur;
			entries++;
			keptUploads++;
			// stale marks the texture as behind the kept images until a flush empties the list.
			stale = true;
			return false;
		}

		return true;
	}

	public static void loopEnd(int textureId) {
		if (skipping) {
			skipping = false;
			hiddenRebuilds++;
			// released() has no texture id of its own, so it flushes into the one remembered here.
			lastTextureId = textureId;

			// leave the pixel-store state as the last skipped upload would have left it
			if (entries > 0) {
				int i = entries - 1;
				NativeImage img = E_IMG[i];
				// A full-width upload uses row length 0; a partial one uses the image width, e.g.
				// 16 columns of a 64-wide image give 64.
				GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, E_W[i] == img.getWidth() ? 0 : img.getWidth());
				GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, E_SX[i]);
				GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, E_SY[i]);
				GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, img.format().components());
			}

			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: ftbchunks_hidden_minimap_upload_defer applies (FTB Chunks' hidden minimap texture is updated only when shown)");
			}
			return;
		}

		// This rebuild uploaded directly, so the older kept entries are out of date and are
		// discarded unflushed.
		if (stale) {
			stale = false;
			clearEntries();
		}
	}

	/** The minimap is drawn: the deferred uploads go into the texture first. */
	public static void visibleFrame(int textureId) {
		if (stale && flush(textureId, null)) {
			visibleFlushes++;
		}
	}

	/** Before the texture is read elsewhere. */
	public static void reader(int textureId) {
		if (stale && flush(textureId, null)) {
			readerFlushes++;
		}
	}

	/** A deferred upload whose image is about to be released has to reach the texture first. */
	public static void released(NativeImage image) {
		// Only entries of this image are flushed; other entries stay kept and stale stays set.
		if (stale && image != null) {
			boolean listed = false;
			for (int i = 0; i < entries; i++) {
				listed |= E_IMG[i] == image;
			}
			if (listed && flush(lastTextureId, image)) {
				releaseFlushes++;
			}
			return;
		}
	}

	private static int lastTextureId = -1;

	/**
	 * Uploads the deferred entries (all, or only those of {@code only}) into {@code textureId},
	 * restoring the GL state it touches.
	 */
	private static boolean flush(int textureId, NativeImage only) {
		// Returns false with everything kept when called off the render thread or before any
		// hidden rebuild, when lastTextureId is still -1.
		if (textureId >= 0 && RenderSystem.isOnRenderThread()) {
			// With an unpack buffer bound, upload data would be read from that buffer, so nothing
			// is flushed and the entries stay.
			if (GlStateManager._getInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING) != 0) {
				flushRefused++;
				return false;
			}

			int oldTexture = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
			int oldRowLength = GlStateManager._getInteger(GL11.GL_UNPACK_ROW_LENGTH);
			int oldSkipPixels = GlStateManager._getInteger(GL11.GL_UNPACK_SKIP_PIXELS);
			int oldSkipRows = GlStateManager._getInteger(GL11.GL_UNPACK_SKIP_ROWS);
			int oldAlignment = GlStateManager._getInteger(GL11.GL_UNPACK_ALIGNMENT);

			GlStateManager._bindTexture(textureId);

			// the uploads set the filters, so they are restored afterwards
			int oldMin = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER);
			int oldMag = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER);

			int kept = 0;
			// Entries not flushed are moved down in their original order, so a later flush still
			// applies them in upload order.
			for (int i = 0; i < entries; i++) {
				NativeImage img = E_IMG[i];
				if (only != null && img != only) {
					E_IMG[kept] = img;
					E_X[kept] = E_X[i];
					E_Y[kept] = E_Y[i];
					E_SX[kept] = E_SX[i];
					E_SY[kept] = E_SY[i];
					E_W[kept] = E_W[i];
					E_H[kept] = E_H[i];
					E_BLUR[kept] = E_BLUR[i];
					kept++;
				} else {
					try {
						img.upload(0, E_X[i], E_Y[i], E_SX[i], E_SY[i], E_W[i], E_H[i], E_BLUR[i], false, false, false);
						flushedUploads++;
					} catch (IllegalStateException closing) {
						// the image was already closed; its upload is dropped
					}
				}
			}

			// Vacated slots are nulled so flushed images are no longer referenced.
			for (int i = kept; i < entries; i++) {
				E_IMG[i] = null;
			}
			entries = kept;

			GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, oldMin);
			GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, oldMag);
			GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, oldRowLength);
			GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, oldSkipPixels);
			GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, oldSkipRows);
			GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, oldAlignment);
			GlStateManager._bindTexture(oldTexture);

			// A partial flush leaves stale set for the entries that remain.
			if (entries == 0) {
				stale = false;
			}

			return true;
		}
		return false;
	}

	private static void clearEntries() {
		for (int i = 0; i < entries; i++) {
			E_IMG[i] = null;
		}
		entries = 0;
	}

	public static void reset() {
		clearEntries();
		stale = false;
		skipping = false;
		lastTextureId = -1;
	}

	public static boolean stale() {
		return stale;
	}
}
