/*
 * Overrides the megatorch's per-entity block decision. At the head of shouldBlockEntityType, while
 * TorchmasterMegatorchRange.enabled is set, the answer comes from shouldBlock, given the entity
 * type, the spawn position and this light's shadowed block position. Otherwise the original method
 * runs unchanged.
 */
package bons.furious.mixin.torchmaster_coo49;

import bons.furious.patch.torchmaster_coo49.TorchmasterMegatorchRange;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.xalcon.torchmaster.logic.entityblocking.megatorch.MegatorchEntityBlockingLight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the result of {@link MegatorchEntityBlockingLight#shouldBlockEntityType} with
 * {@link TorchmasterMegatorchRange#shouldBlock} while the patch is enabled.
 */
@Mixin(value = MegatorchEntityBlockingLight.class, remap = false)
public abstract class TorchmasterMegatorchRangeMixin {

    @Shadow private BlockPos pos;

    /**
     * require = 1 and allow = 1 make mixin application fail unless this injection lands exactly
     * once.
     */
    @Inject(method = "shouldBlockEntityType(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/entity/MobSpawnType;)Z", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$torchmasterMegatorchRangeFirst(EntityType<?> type, Level level, Vec3 vec3, MobSpawnType reason, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value on this cancellable callback cancels the method, so the original
        // body is skipped; level and spawn reason go unused.
        if (TorchmasterMegatorchRange.enabled)
            cir.setReturnValue(TorchmasterMegatorchRange.shouldBlock(type, vec3, this.pos));
    }

}
