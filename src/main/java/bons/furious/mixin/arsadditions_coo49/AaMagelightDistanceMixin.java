/*
 * Applies a second, independent skip flag to the same particle path of the magelight lantern
 * tile's tick. AaLanterns.decideDistance runs at the head of each tick, and the createData and
 * addParticle wrappers then read the static AaLanterns.skipDistance. When it is true, no particle
 * data is built, createData yields null, and addParticle is skipped and counted in
 * particlesSkippedDistance.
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
public abstract class AaMagelightDistanceMixin {

    @Inject(method = "tick()V", at = @At("HEAD"))
    private void bons$arsadditionsDistanceDecide(CallbackInfo ci) {
        // Both this and decideFar run at the head of tick, so both decisions are made before
        // either particle call is reached.
        AaLanterns.decideDistance((BlockEntity) (Object) this);
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/hollingsworth/arsnouveau/client/particle/GlowParticleData;createData(Lcom/hollingsworth/arsnouveau/client/particle/ParticleColor;)Lnet/minecraft/core/particles/ParticleOptions;"
            ),
            require = 1, allow = 1
    )
    private ParticleOptions bons$arsadditionsDistanceData(ParticleColor color, Operation<ParticleOptions> original) {
        // A null here cannot reach a particle call, since the addParticle wrapper below drops the
        // call under the same flag.
        return AaLanterns.skipDistance ? null : original.call(color);
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"
            ),
            require = 1, allow = 1
    )
    private void bons$arsadditionsDistanceParticle(
            Level level, ParticleOptions data, double x, double y, double z,
            double vx, double vy, double vz, Operation<Void> original) {
        // require and allow of 1 make loading fail unless this tick has exactly one addParticle
        // call to wrap.
        if (AaLanterns.skipDistance) {
            AaLanterns.particlesSkippedDistance++;
            return;
        }
        original.call(level, data, x, y, z, vx, vy, vz);
    }
}
