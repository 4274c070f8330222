/*
 * Changes which tick number RotspawnMonster's aiStep sees. Its read of the entity's own tickCount
 * field is passed with the entity to UndergardenScans.staggeredTick, and the returned value is
 * used in place of the raw count. Because require and allow are both 1, exactly one such read must
 * match, and code outside aiStep still sees the real tickCount.
 */
package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.monster.rotspawn.RotspawnMonster;

/**
 * Replaces the {@code tickCount} read in RotspawnMonster's {@code aiStep} with the per-entity
 * staggered tick from {@link UndergardenScans#staggeredTick}.
 */
@Mixin(value = RotspawnMonster.class, remap = false)
public abstract class RotspawnRepelStaggerMixin {

    @ModifyExpressionValue(method = "aiStep()V", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, target = "Lquek/undergarden/entity/monster/rotspawn/RotspawnMonster;tickCount:I"), require = 1, allow = 1)
    private int bons$undergardenCoo49RepelStagger(int tick) {
        return UndergardenScans.staggeredTick(tick, (Entity) (Object) this);
    }

}
