/*
 * Gives each Scintling a record of its last griefing attempt and routes the permission check in
 * aiStep through UndergardenScans.idleGriefing. The wrapper passes this entity as a
 * ScintlingGooState, along with the level and the original canEntityGrief operation. idleGriefing
 * can then read the stored flag, position and tick through the getters and record a new attempt
 * through bons$undergardenCoo49GooAttempt.
 */
package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.ScintlingGooState;
import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.animal.Scintling;

/**
 * Wraps Scintling's {@code canEntityGrief} call in {@code aiStep} and keeps the position and tick
 * of the last attempt, so {@link UndergardenScans#idleGriefing} can decide whether to ask again.
 */
@Mixin(value = Scintling.class, remap = false)
public abstract class ScintlingIdleGooMixin implements ScintlingGooState {

    /**
     * Stays false until the first recorded attempt, so the zeroed position and tick below carry no
     * meaning before then.
     */
    @Unique private boolean bons$undergardenCoo49Tried;
    @Unique private double bons$undergardenCoo49X;
    @Unique private double bons$undergardenCoo49Y;
    @Unique private double bons$undergardenCoo49Z;
    @Unique private int bons$undergardenCoo49Tick;

    /**
     * Whether the original EventHooks.canEntityGrief call runs at all is left to idleGriefing,
     * which receives it as an Operation.
     */
    @WrapOperation(method = "aiStep()V", at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/event/EventHooks;canEntityGrief(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;)Z"), require = 1, allow = 1)
    private boolean bons$undergardenCoo49IdleGoo(Level level, Entity self, Operation<Boolean> original) {
        return UndergardenScans.idleGriefing(this, level, self, original);
    }

    @Override
    public boolean bons$undergardenCoo49GooTried() {
        return this.bons$undergardenCoo49Tried;
    }

    @Override
    public double bons$undergardenCoo49GooX() {
        return this.bons$undergardenCoo49X;
    }

    @Override
    public double bons$undergardenCoo49GooY() {
        return this.bons$undergardenCoo49Y;
    }

    @Override
    public double bons$undergardenCoo49GooZ() {
        return this.bons$undergardenCoo49Z;
    }

    @Override
    public int bons$undergardenCoo49GooTick() {
        return this.bons$undergardenCoo49Tick;
    }

    /**
     * Sets the flag and overwrites all four values together, so the getters always describe a
     * single attempt.
     */
    @Override
    public void bons$undergardenCoo49GooAttempt(double x, double y, double z, int tick) {
        this.bons$undergardenCoo49Tried = true;
        this.bons$undergardenCoo49X = x;
        this.bons$undergardenCoo49Y = y;
        this.bons$undergardenCoo49Z = z;
        this.bons$undergardenCoo49Tick = tick;
    }

}
