/*
 * Adds to LevelRenderer a private static method that only returns true, with priority 2000000 so
 * Mixin applies it after lower-priority mixins on LevelRenderer.
 */
package bons.furious.mixin.arsadditions_coo49;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LevelRenderer.class, priority = 2000000, remap = false)
public abstract class AaLevelRendererProbeMixin {

    @Unique
    private static boolean bons$arsadditionsCoo49RendererProbe() {
        return true;
    }
}
