/*
 * Can suppress the glow particle that the magelight lantern tile spawns in tick.
 * AaLanterns.decideFar runs at the head of every tick, before the two wrapped calls, and both
 * wrappers then read the shared static AaLanterns.skipFar. When that flag is true, createData
 * returns null instead of building particle data, and the addParticle call is dropped and counted.
 * The distance mixin wraps the same two calls, so the wrappers nest and either flag can drop the
 * particle.
 */
package bons.furious.mixin.arsadditions_coo49;

import bons.furious.patch.arsadditions_coo49.AaLanterns;

import com.hollingsworth.arsnouveau.client.particle.ParticleColor;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.github.jarva.arsadditions.common.block.tile.MagelightLanternTile", remap = false)
public abstract class AaMagelightCullMixin {

    @Inject(method = "tick()V", at = @At("HEAD"))
    private void bons$arsadditionsFarBurstDecide(CallbackInfo ci) {
        AaLanterns.decideFar((BlockEntity) (Object) this);
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/hollingsworth/arsnouveau/client/particle/GlowParticleData;createData(Lcom/hollingsworth/arsnouveau/client/particle/ParticleColor;)Lnet/minecraft/core/particles/ParticleOptions;"
            ),
            require = 1, allow = 1
    )
    private ParticleOptions bons$arsadditionsFarBurstData(ParticleColor color, Operation<ParticleOptions> original) {
        // Under skipFar the null never reaches addParticle, because that call is dropped by the
        // same flag below.
        return AaLanterns.skipFar ? null : original.call(color);
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"
            ),
            require = 1, allow = 1
    )
    private void bons$arsadditionsFarBurstParticle(
            Level level, ParticleOptions data, double x, double y, double z,
            double vx, double vy, double vz, Operation<Void> original) {
        if (AaLanterns.skipFar) {
            // Counts only calls this wrapper drops; if the distance wrapper is the outer one and
            // skips first, this counter is not incremented.
            AaLanterns.particlesSkippedFar++;
            return;
        }
        original.call(level, data, x, y, z, vx, vy, vz);
    }
}
