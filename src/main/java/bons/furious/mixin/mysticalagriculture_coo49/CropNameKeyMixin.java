/*
 * Caches the String.format result from Crop.getDisplayName per crop instance. The first call
 * decides once, through CropNameKeys.plain on the crop's runtime class, whether that first result
 * may be reused.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import bons.furious.patch.mysticalagriculture_coo49.CropNameKeys;

import com.blakebr0.mysticalagriculture.api.crop.Crop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = Crop.class, remap = false)
public abstract class CropNameKeyMixin {

    /**
     * Null until the first call; after that it holds either the kept name or the NOT_PLAIN
     * sentinel, which is compared by reference.
     */
    @Unique private String bons$mysticalagricultureNameKey;

    // The first formatted name is kept when the crop's class is plain; otherwise
    // NOT_PLAIN marks the crop so every call formats afresh.
    @Redirect(method = "getDisplayName()Lnet/minecraft/network/chat/Component;",
            at = @At(value = "INVOKE", target = "Ljava/lang/String;format(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;"),
            require = 0, allow = 1)
    private String bons$mysticalagricultureCropName(String format, Object[] args) {
        // When disabled, behaves exactly like the original call and leaves the field untouched.
        if (!CropNameKeys.enabled) return String.format(format, args);
        String key = this.bons$mysticalagricultureNameKey;
        if (key == null || key == CropNameKeys.NOT_PLAIN) {
            String made = CropNameKeys.format(format, args);
            if (key == null) {
                this.bons$mysticalagricultureNameKey = CropNameKeys.plain(((Crop) (Object) this).getClass())
                        ? CropNameKeys.kept(made) : CropNameKeys.NOT_PLAIN;
            }
            return made;
        }
        // Returns the kept string without reading args, so later args never change a plain crop's
        // name.
        return key;
    }
}
