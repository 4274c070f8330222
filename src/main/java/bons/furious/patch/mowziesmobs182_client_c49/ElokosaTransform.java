package bons.furious.patch.mowziesmobs182_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Render: while no shader pack is in use, send the Elokosa's GeckoLib transform layer to a
 * discarding buffer when its colour is fully transparent and it would be written into a
 * {@link BufferBuilder}. Otherwise the layer renders as before.
 */
public final class ElokosaTransform {

	public static final String KEY = "mowziesmobs_elokosa_blank_transform_skip";

	public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.mowziesmobsElokosaBlankTransformSkip", "true"));

	/** The buffer that drops every vertex written to it. */
	public static final VertexConsumer DISCARD = new Discard();

	private static volatile boolean announced;

	private static volatile boolean resolved;
	private static MethodHandle irisInstance;
	private static MethodHandle irisInUse;

	private ElokosaTransform() {
	}

	/**
	 * Carries out the layer render, handing {@code buffer} to {@code original} unless the
	 * patch applies.
	 */
	public static void reRender(GeoRenderer<?> renderer, BakedGeoModel model, PoseStack poseStack,
			MultiBufferSource buffers, GeoAnimatable animatable, RenderType renderType,
			VertexConsumer buffer, float partialTick, int light, int overlay, int colour,
			Operation<Void> original) {
		// colour >>> 24 is the top byte, the alpha in ARGB: 0x00FFFFFF gives 0 and is discarded,
		// while 0x01000000 gives 1 and is kept. shaderPack() is tested last, so Iris is queried
		// only when the other conditions already hold.
		VertexConsumer into = enabled && (colour >>> 24) == 0 && buffer instanceof BufferBuilder && !shaderPack()
				? DISCARD : buffer;
		if (into == DISCARD && !announced) {
			announced = true;
			LOGGER.info("Bons and Furious: {} applies (the Elokosa's transform layer keeps its fully transparent vertices out of the translucent buffer)", KEY);
		}
		// The original render still runs in both cases; only the vertices it writes are dropped.
		original.call(renderer, model, poseStack, buffers, animatable, renderType, into, partialTick, light, overlay, colour);
	}

	/**
	 * Returns whether an Iris shader pack is in use. Iris' API is read by reflection rather
	 * than being a compile dependency; without Iris the answer is false, and any failure to
	 * read it answers true, so only a confirmed negative lets the patch apply.
	 */
	static boolean shaderPack() {
		// This is a cheap check of the volatile flag; resolve() checks again under its lock, so
		// the lookup happens once.
		if (!resolved) {
			resolve();
		}
		if (irisInUse == null) {
			return false;
		}
		try {
			return (boolean) irisInUse.invoke(irisInstance.invoke());
		} catch (Throwable t) {
			return true;
		}
	}

	private static synchronized void resolve() {
		if (resolved) {
			return;
		}
		try {
			Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
			// Both handles are adapted to Object, so they can be stored and invoked without
			// IrisApi being a compile-time type.
			irisInstance = MethodHandles.publicLookup().findStatic(api, "getInstance", MethodType.methodType(api)).asType(MethodType.methodType(Object.class));
			irisInUse = MethodHandles.publicLookup().findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class)).asType(MethodType.methodType(boolean.class, Object.class));
		} catch (ClassNotFoundException absent) {
			// Without Iris, shaderPack() answers false and the patch may apply.
			irisInUse = null;
		} catch (Throwable t) {
			// Any other lookup failure installs handles that always answer true, so the patch
			// never applies.
			irisInUse = MethodHandles.dropArguments(MethodHandles.constant(boolean.class, true), 0, Object.class);
			irisInstance = MethodHandles.constant(Object.class, null);
			LOGGER.warn("Bons and Furious: {} cannot read Iris' shader-pack state ({}); the Elokosa's transform layer renders as before", KEY, t.toString());
		} finally {
			// This is set even after a failure, so the lookup is never repeated.
			resolved = true;
		}
	}

	/** A vertex consumer that discards all writes. */
	static final class Discard implements VertexConsumer {

		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			return this;
		}

		@Override
		public VertexConsumer setColor(int r, int g, int b, int a) {
			return this;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			return this;
		}

		@Override
		public VertexConsumer setUv1(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setUv2(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			return this;
		}

		@Override
		public void addVertex(float x, float y, float z, int colour, float u, float v, int overlay, int light, float nx, float ny, float nz) {
		}
	}
}
