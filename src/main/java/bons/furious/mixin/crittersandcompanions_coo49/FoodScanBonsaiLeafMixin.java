/*
 * Throttles the entity query in the leaf insect's search goal. When FoodScan.skip judges the last
 * search too recent, canUse's call to getEntitiesOfClass returns an empty list. Otherwise the call
 * records the game time and runs the real query. Queries reached through canContinueToUse are
 * never skipped, because bons$continuing is held true around the super call.
 */
package bons.furious.mixin.crittersandcompanions_coo49;

import bons.furious.patch.crittersandcompanions_coo49.FoodScan;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal.LeafInsectSearchLeavesGoal;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = LeafInsectSearchLeavesGoal.class, remap = false)
public abstract class FoodScanBonsaiLeafMixin extends Goal {

    @Unique private boolean bons$continuing;
    /**
     * Long.MIN_VALUE marks that no search has happened yet; FoodScan.skip decides how that
     * compares against the current time.
     */
    @Unique private long bons$lastSearch = Long.MIN_VALUE;

    @Override
    public boolean canContinueToUse() {
        // The flag is cleared in finally, so an exception cannot leave it true and exempt later
        // canUse calls from throttling.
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
        // Skipped calls get an immutable empty list and leave bons$lastSearch unchanged, so the
        // window keeps counting from the last real query.
        if (!bons$continuing && FoodScan.skip(now, bons$lastSearch)) {
            return List.of();
        }
        // Every real query updates the timestamp, including ones made while continuing. That
        // pushes the next allowed search further out.
        bons$lastSearch = now;
        return original.call(level, type, box, filter);
    }
}
