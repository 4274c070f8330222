package bons.furious.patch.pickupnotifier_c49;

import com.mojang.blaze3d.systems.RenderSystem;

import fuzs.pickupnotifier.client.util.TransparencyBuffer;

import net.minecraft.client.gui.GuiGraphics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code pickupnotifier_opaque_sprite_direct} draws pick-up sprites at {@code fadeTime >= 1.0} straight to the target and routes only the fading ones through
 * PickupNotifier's {@code TransparencyBuffer}. Default ON.
 */
public final class SpriteDirect {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.pickupnotifierOpaqueSpriteDirect", "true"));

	// Whether the current sprite takes the direct path, chosen per sprite from the toggle and its fade time.
	private static boolean direct;

	// Sprites drawn straight to the target at full opacity.
	public static long directSprites;

	// Sprites buffered because they were fading or the option was off.
	public static long bufferedSprites;

	private static boolean announced;

	private SpriteDirect() {}

	public static void begin(float fadeTime) {
		// Only a fadeTime of at least 1.0 goes direct. With 0.99 the sprite is buffered, and so is
		// every sprite when the toggle is off.
		direct = enabled && fadeTime >= 1.0F;

		if (direct) {
			directSprites++;
		} else {
			bufferedSprites++;
		}
	}

	public static void prepare() {
		if (!direct) {
			TransparencyBuffer.prepareExtraFramebuffer();
			return;
		}

		// The sprite is still alpha-blended onto the target; only its opacity is full.
		RenderSystem.enableBlend();

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: pickupnotifier_opaque_sprite_direct applies (pick-up sprites at full opacity are drawn without the window-sized buffer)");
		}
	}

	public static void draw(GuiGraphics guiGraphics) {
		// The direct path prepared no extra framebuffer, so there is nothing to draw back.
		if (!direct) {
			TransparencyBuffer.drawExtraFramebuffer(guiGraphics);
		}
	}
}
