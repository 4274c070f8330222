/*
 * Caches the swelling chicken's layer definition, baked root part, model and texture location in
 * static fields, so each is built once and then handed back. Each method wraps an original
 * operation. layer() caches the first definition it builds. part() reuses its cache only when
 * passed that exact cached definition, and model() only when passed that exact cached part, so
 * only the chain layer, then part, then model is served from the cache. texture() caches only the
 * fixed chicken texture path. Any other path, or the flag being off, goes straight to the original
 * call.
 */
package bons.furious.patch.mobgrindingutils_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mobgrindingutils_chicken_swell_model_reuse: the swelling chicken's layer definition,
 * baked part, model and texture location are built once and reused.
 */
public final class ChickenSwellModels {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** JVM escape hatch: -Dbons_and_furious.mobgrindingutilsChickenSwellModelReuse=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mobgrindingutilsChickenSwellModelReuse", "true"));

    static final String TEXTURE = "textures/entity/chicken.png";

    private static volatile LayerDefinition layer;
    private static volatile ModelPart part;
    private static volatile Object model;
    private static volatile ResourceLocation texture;
    private static volatile boolean announced;

    private ChickenSwellModels() {}

    public static LayerDefinition layer(Operation<LayerDefinition> original) {
        if (!enabled) {
            return original.call();
        }
        LayerDefinition l = layer;
        if (l == null) {
            l = original.call();
            layer = l;
            announce();
        }
        return l;
    }

    public static ModelPart part(LayerDefinition definition,
                                 Operation<ModelPart> original) {
        // The check is by identity, so a definition not produced by layer() is passed through
        // uncached, and the cached part is only ever built from the cached layer.
        if (!enabled || definition == null || definition != layer) {
            return original.call(definition);
        }
        ModelPart p = part;
        if (p == null) {
            p = original.call(definition);
            part = p;
        }
        return p;
    }

    public static <M> M model(ModelPart root, Operation<M> original) {
        if (!enabled || root == null || root != part) {
            return original.call(root);
        }
        Object m = model;
        if (m == null) {
            m = original.call(root);
            model = m;
        }
        // The stored model is untyped, so the type built by the first caller is handed to every
        // later caller through an unchecked cast.
        @SuppressWarnings("unchecked")
        M cast = (M) m;
        return cast;
    }

    public static ResourceLocation texture(String path, Operation<ResourceLocation> original) {
        if (!enabled || !TEXTURE.equals(path)) {
            return original.call(path);
        }
        ResourceLocation t = texture;
        if (t == null) {
            t = original.call(path);
            texture = t;
        }
        return t;
    }

    /**
     * This logs once, from the first layer build while enabled.
     */
    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mobgrindingutils_chicken_swell_model_reuse applies "
                    + "(the swelling chicken body is built once and reused)");
        }
    }
}
