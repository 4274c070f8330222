/*
 * Lets an external check have the final say on whether a Muncher counts as aggressive inside
 * aiStep. The original isAggressive() result is computed first, then handed with the entity to
 * UndergardenScans.muncherAggressive, and that method's boolean is what aiStep branches on.
 */
package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.monster.cavern.Muncher;

/**
 * Routes the {@code isAggressive()} check in Muncher's {@code aiStep} through
 * {@link UndergardenScans#muncherAggressive}.
 */
@Mixin(value = Muncher.class, remap = false)
public abstract class MuncherGriefingMixin {

    /**
     * require and allow of 1 mean loading fails unless exactly one isAggressive() call in aiStep
     * matches.
     */
    @ModifyExpressionValue(method = "aiStep()V", at = @At(value = "INVOKE", target = "Lquek/undergarden/entity/monster/cavern/Muncher;isAggressive()Z"), require = 1, allow = 1)
    private boolean bons$undergardenCoo49MuncherGriefing(boolean aggressive) {
        return UndergardenScans.muncherAggressive(aggressive, (Entity) (Object) this);
    }

}
