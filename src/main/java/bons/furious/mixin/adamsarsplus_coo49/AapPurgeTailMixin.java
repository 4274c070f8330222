/*
 * Lets other code flag a LivingEntity through AapPurgeTarget, then runs AapEffects.purgeNow on it
 * from inside that entity's own tickEffects call rather than at the moment of flagging. The flag
 * is a per-entity boolean that the injected hook checks and clears, so any number of marks before
 * a tick lead to a single purge in that tick.
 */
package bons.furious.mixin.adamsarsplus_coo49;

import bons.furious.patch.adamsarsplus_coo49.AapEffects;
import bons.furious.patch.adamsarsplus_coo49.AapPurgeTarget;

import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class AapPurgeTailMixin implements AapPurgeTarget {

    @Unique
    private boolean bons$adamsarsplusPurgePending;

    @Override
    public void bons$adamsarsplusMarkPurge() {
        this.bons$adamsarsplusPurgePending = true;
    }

    // Runs at the first read of effectsDirty, after the effect iteration loop.
    @Inject(
            method = "tickEffects()V",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/world/entity/LivingEntity;effectsDirty:Z",
                    opcode = Opcodes.GETFIELD,
                    ordinal = 0
            )
    )
    private void bons$adamsarsplusPurgeAfterEffectLoop(CallbackInfo ci) {
        if (this.bons$adamsarsplusPurgePending) {
            // Cleared before purgeNow runs, so a purge that throws is not retried every tick, and
            // a mark made during the purge waits for the next tick.
            this.bons$adamsarsplusPurgePending = false;
            AapEffects.purgeNow((LivingEntity) (Object) this);
        }
    }
}
