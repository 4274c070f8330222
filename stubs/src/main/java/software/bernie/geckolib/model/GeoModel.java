// Stand-in for the targeted mod's GeoModel: only the members this project calls or its mixins name.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public ResourceLocation getModelResource(T animatable, GeoRenderer<T> renderer) {
        return getModelResource(animatable);
    }

    public ResourceLocation getTextureResource(T animatable, GeoRenderer<T> renderer) {
        return getTextureResource(animatable);
    }

    /**
     * This stub always returns null, unlike GeckoLib, which looks the named animation up in its
     * baked animation cache.
     */
    public Animation getAnimation(T animatable, String name) {
        ResourceLocation location = getAnimationResource(animatable);
        return null;
    }
}
