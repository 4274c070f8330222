// Stand-in for Minecraft's WaterFluid: only the members this project calls or its mixins name.
package net.minecraft.world.level.material;

import einstein.subtle_effects.init.ModConfigs;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public abstract class WaterFluid extends Fluid {
    // Subtle Effects' water steam handler as its WaterFluidMixin merges it.
    private void handler$zzc000$subtle_effects$animateTick(Level level, BlockPos pos, FluidState state, RandomSource random, CallbackInfo ci) {
        if (random.nextInt(16) != 0) return;
        boolean steaming = ModConfigs.BLOCKS.steam.steamingWater.get();
        boolean boiling = ModConfigs.BLOCKS.steam.boilingWater.get();
        if (steaming || boiling) {
            level.getBlockState(pos.below());
        }
    }
}
