package bons.furious.patch.ftbchunks_c49;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code ftbchunks_region_write_direct}: pixels FTB Chunks writes into its 512×512 region
 * images go straight into the backing {@code int[]} instead of through
 * {@link BufferedImage#setRGB}, but only when the image layout is known to be safe for it
 * and the pixel is in bounds. Anything else goes through the original {@code setRGB} unchanged.
 */
public final class RegionWriteDirect {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Default on; {@code java -Dbons_and_furious.ftbchunksRegionWriteDirect=false} turns it off. */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ftbchunksRegionWriteDirect", "true"));

	/** Number of pixels written directly into a backing array. */
	public static long direct;

	private static volatile boolean announced;

	private RegionWriteDirect() {
	}

	/** A resolved backing pair for one image: the 512×512 {@code int[]} ({@code null} = not safe). */
	private static final class Slot {
		final BufferedImage image;
		final int[] data;

		Slot(BufferedImage image, int[] data) {
			this.image = image;
			this.data = data;
		}
	}

	/**
	 * data stays null unless every check passes, so a non-null array always maps pixel (x, y) to
	 * index y * 512 + x.
	 */
	private static Slot slot(BufferedImage image, int imageType) {
		int[] data = null;
		// only an unshared, untranslated, single-bank 512x512 int raster may be written directly
		if (image.getType() == imageType && image.getWidth() == 512
				&& image.getHeight() == 512) {
			WritableRaster raster = image.getRaster();
			if (raster.getParent() == null && raster.getMinX() == 0 && raster.getMinY() == 0
					&& raster.getSampleModelTranslateX() == 0 && raster.getSampleModelTranslateY() == 0
					&& raster.getWidth() == 512 && raster.getHeight() == 512
					&& raster.getSampleModel() instanceof SinglePixelPackedSampleModel model
					&& model.getScanlineStride() == 512
					&& model.getNumBands() == (imageType == BufferedImage.TYPE_INT_ARGB ? 4 : 3)
					&& raster.getDataBuffer() instanceof DataBufferInt buffer
					&& buffer.getNumBanks() == 1 && buffer.getOffset() == 0
					&& buffer.getSize() == 512 * 512) {
				// This is the live backing array, so writes into it show in the image without
				// setRGB.
				data = buffer.getData();
				if (!announced) {
					announced = true;
					LOGGER.info("Bons and Furious: ftbchunks_region_write_direct applies (FTB Chunks map regions are copied into their images directly)");
				}
			}
		}
		return new Slot(image, data);
	}

	public static void data(BufferedImage image, int x, int y, int rgb) {
		// Disabled calls go straight to setRGB and neither use nor refresh the cached slot.
		if (!enabled) {
			image.setRGB(x, y, rgb);
			return;
		}
		Slot s = dataSlot;
		// One cached slot per channel; a different image is resolved again, so alternating two
		// images re-checks the layout on every call.
		if (s == null || s.image != image) {
			dataSlot = s = slot(image, BufferedImage.TYPE_INT_ARGB);
		}
		// True only when both x and y are in 0..511: 512 >>> 9 is 1, and a negative value keeps
		// its sign bit set. Anything else falls through to setRGB.
		if (s.data != null && ((x | y) >>> 9) == 0) {
			// (y << 9) + x is y * 512 + x, e.g. x = 5, y = 2 gives index 1029.
			s.data[(y << 9) + x] = rgb;
			direct++;
			return;
		}
		image.setRGB(x, y, rgb);
	}

	public static void foliage(BufferedImage image, int x, int y, int rgb) {
		if (!enabled) {
			image.setRGB(x, y, rgb);
			return;
		}
		Slot s = foliageSlot;
		if (s == null || s.image != image) {
			foliageSlot = s = slot(image, BufferedImage.TYPE_INT_RGB);
		}
		rgb24(s, image, x, y, rgb);
	}

	public static void grass(BufferedImage image, int x, int y, int rgb) {
		if (!enabled) {
			image.setRGB(x, y, rgb);
			return;
		}
		Slot s = grassSlot;
		if (s == null || s.image != image) {
			grassSlot = s = slot(image, BufferedImage.TYPE_INT_RGB);
		}
		rgb24(s, image, x, y, rgb);
	}

	public static void water(BufferedImage image, int x, int y, int rgb) {
		if (!enabled) {
			image.setRGB(x, y, rgb);
			return;
		}
		Slot s = waterSlot;
		if (s == null || s.image != image) {
			waterSlot = s = slot(image, BufferedImage.TYPE_INT_RGB);
		}
		rgb24(s, image, x, y, rgb);
	}

	public static void blocks(BufferedImage image, int x, int y, int rgb) {
		if (!enabled) {
			image.setRGB(x, y, rgb);
			return;
		}
		Slot s = blocksSlot;
		if (s == null || s.image != image) {
			blocksSlot = s = slot(image, BufferedImage.TYPE_INT_RGB);
		}
		rgb24(s, image, x, y, rgb);
	}

	private static void rgb24(Slot s, BufferedImage image, int x, int y, int rgb) {
		if (s.data != null && ((x | y) >>> 9) == 0) {
			// The alpha byte is masked off, e.g. 0x80FF0000 is stored as 0x00FF0000, as setRGB
			// would store it in an RGB image.
			s.data[(y << 9) + x] = rgb & 0xFFFFFF;
			direct++;
			return;
		}
		image.setRGB(x, y, rgb);
	}

	private static volatile Slot blocksSlot;
	private static volatile Slot waterSlot;
	private static volatile Slot grassSlot;
	private static volatile Slot foliageSlot;
	private static volatile Slot dataSlot;

	/**
	 * Dropping the slots also releases the images they hold.
	 */
	public static void reset() {
		blocksSlot = null;
		waterSlot = null;
		grassSlot = null;
		foliageSlot = null;
		dataSlot = null;
		direct = 0L;
	}
}
