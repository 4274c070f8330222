/*
 * Before the server creates its levels, hands the LEVEL_STEM registry to SourceRestamp.restamp.
 * Injecting at HEAD of createLevels means the restamp finishes before any level is built from
 * those stems.
 */
package bons.furious.mixin.biolith_restamp_c49;

import bons.furious.patch.biolith_restamp_c49.SourceRestamp;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MinecraftServer.class, priority = 2100, remap = false)
public abstract class CreateLevelsRestampMixin {

    @Inject(method = "createLevels(Lnet/minecraft/server/level/progress/ChunkProgressListener;)V", at = @At("HEAD"))
    private void bons$restampSwappedSources(ChunkProgressListener listener, CallbackInfo ci) {
        // registryOrThrow throws if there is no LEVEL_STEM registry, and that exception stops
        // createLevels.
        SourceRestamp.restamp(((MinecraftServer)(Object)this).registryAccess().registryOrThrow(Registries.LEVEL_STEM));
    }
}
