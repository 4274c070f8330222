/*
 * Accessor mixin that exposes the private root Path of PathPackResources through bons$root on a
 * cast instance.
 */
package bons.furious.mixin.emf_lean;

import java.nio.file.Path;

import net.minecraft.server.packs.PathPackResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PathPackResources.class, remap = false)
public interface PathPackResourcesRootAccessor {

    @Accessor(value = "root", remap = false)
    Path bons$root();
}
