/*
 * Throttles the entity query in the otter's food-search goal. Inside canUse, getEntitiesOfClass
 * returns an empty list when FoodScan.skip says the previous real search is too recent. Otherwise
 * it stamps the current game time and queries normally. Checks made while the goal is continuing
 * bypass the throttle through bons$continuing.
 */
package bons.furious.mixin.crittersandcompanions_coo49;

import bons.furious.patch.crittersandcompanions_coo49.FoodScan;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal.SearchFoodGoal;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SearchFoodGoal.class, remap = false)
public abstract class FoodScanBonsaiOtterMixin extends Goal {

    @Unique private boolean bons$continuing;
    /**
     * Starts at Long.MIN_VALUE so the first call has a baseline that FoodScan.skip can compare
     * against.
     */
    @Unique private long bons$lastSearch = Long.MIN_VALUE;

    @Override
    public boolean canContinueToUse() {
        // The flag is set only for the duration of super.canContinueToUse, which in Goal calls
        // canUse. The finally block resets it even if that call throws.
        bons$continuing = true;
        try {
            return super.canContinueToUse();
        } finally {
            bons$continuing = false;
        }
    }

    @WrapOperation(method = "canUse()Z",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getEntitiesOfClass(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"), require = 1, allow = 1)
    private List<?> bons$searchInterval(Level level, Class<?> type, AABB box, Predicate<?> filter, Operation<List<?>> original) {
        long now = level.getGameTime();
        // When a call is skipped, the stored time stays the same, so repeated skips do not extend
        // the wait.
        if (!bons$continuing && FoodScan.skip(now, bons$lastSearch)) {
            return List.of();
        }
        // Stamping before the real query means a continuing check also restarts the throttle
        // window for later canUse calls.
        bons$lastSearch = now;
        return original.call(level, type, box, filter);
    }
}
