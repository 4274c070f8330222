/*
 * Changes the draugr summon spell's canUse so the parent goal check runs first and decides how the
 * nearby-entity scan is done: a passing parent keeps the normal scan, a failing one sends it to
 * GoetySummonScans.idle. The parent result is cached in the field so the later parent call inside
 * canUse reuses it instead of evaluating again. The cache is only right when the scan runs before
 * the parent test within one canUse call, and GoetySummonScans.cataclysm must stay unchanged
 * between the two.
 */
package bons.furious.mixin.goety_summon_coo49;

import bons.furious.patch.goety_summon_coo49.GoetySummonScans;

import com.Polarice3.Goety.common.entities.neutral.AbstractNecromancer;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Mixin(targets = "com.Polarice3.goety_cataclysm.common.entities.neutral.AbstractDraugrNecromancer$SummonServantSpell", remap = false)
public abstract class GcDraugrSummonScanMixin extends AbstractNecromancer.SummoningSpellGoal {
    // Parent canUse() result cached by the scan: 0 = none, 1 = true, -1 = false
    @Unique
    private int bons$goetySummonDraugrParent;

    /**
     * Passes the outer necromancer to the superclass constructor, throwing NullPointerException on
     * null.
     */
    GcDraugrSummonScanMixin(AbstractNecromancer outer) {
        super(Objects.requireNonNull(outer));
    }

    @WrapOperation(method = "canUse()Z", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getEntitiesOfClass(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"), require = 1, allow = 1)
    private List bons$goetycataclysmDraugrSummonScan(Level level, Class<?> searched, AABB box, Predicate<?> predicate, Operation<List> original) {
        // With the flag off the cache is cleared, so the parent test below falls back to the real
        // call.
        if (!GoetySummonScans.cataclysm) {
            bons$goetySummonDraugrParent = 0;
            return original.call(level, searched, box, predicate);
        }
        // This call runs outside canUse's body, so the parent-test wrapper below does not
        // intercept it.
        boolean parent = super.canUse();
        bons$goetySummonDraugrParent = parent ? 1 : -1;
        if (parent) {
            return original.call(level, searched, box, predicate);
        }
        return GoetySummonScans.idle(level, searched, box, predicate, original);
    }

    @WrapOperation(method = "canUse()Z", at = @At(value = "INVOKE", target = "Lcom/Polarice3/Goety/common/entities/neutral/AbstractNecromancer$SummoningSpellGoal;canUse()Z"), require = 1, allow = 1)
    private boolean bons$goetycataclysmDraugrParentTest(@Coerce AbstractNecromancer.SummoningSpellGoal self, Operation<Boolean> original) {
        // Example: flag on and parent false gives cache -1 and an idle scan; here kept is -1, the
        // cache resets to 0 and false is returned without a second parent evaluation.
        int kept = bons$goetySummonDraugrParent;
        bons$goetySummonDraugrParent = 0;
        if (kept != 0 && GoetySummonScans.cataclysm) {
            return kept > 0;
        }
        return original.call(self);
    }
}
