/*
 * Wraps three calls inside Subtle Effects' animateTick handler on ClientLevel to consult
 * DisplayTickStateCache. The isAir wrap only records the sampled block state and returns the
 * original result. The Map.forEach walk and the chest particle spawn are skipped whenever the
 * cache's noSpecial or noChest returns true.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickStateCache;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ClientLevel.class, priority = 1500, remap = false)
public abstract class SubtleDisplayTickCacheMixin {

    /**
     * require = 0 and expect = 0 let loading continue if the handler or the call is absent, which
     * leaves that path unpatched; allow = 1 rejects more than one match.
     */
    @TargetHandler(mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin", name = "animateTick")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/state/BlockState;isAir()Z"),
            require = 0, expect = 0, allow = 1)
    private boolean bons$seCacheState(BlockState state, Operation<Boolean> original) {
        DisplayTickStateCache.state(state);
        return original.call(state);
    }

    @TargetHandler(mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin", name = "animateTick")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/Map;forEach(Ljava/util/function/BiConsumer;)V"),
            require = 0, expect = 0, allow = 1)
    private void bons$seCacheSpecialWalk(Map<?, ?> map, BiConsumer<?, ?> action, Operation<Void> original) {
        // When noSpecial returns true for the map, the whole walk is skipped, along with every
        // action it would have run.
        if (!DisplayTickStateCache.noSpecial(map)) {
            original.call(map, action);
        }
    }

    @TargetHandler(mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin", name = "animateTick")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Leinstein/subtle_effects/ticking/tickers/ChestBlockEntityTicker;trySpawn(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V"),
            require = 0, expect = 0, allow = 1)
    private void bons$seCacheChest(Level level, BlockPos pos, BlockState state, Operation<Void> original) {
        // Skipping here drops trySpawn for this position only; a false answer runs it with the
        // same arguments.
        if (!DisplayTickStateCache.noChest(state)) {
            original.call(level, pos, state);
        }
    }
}
