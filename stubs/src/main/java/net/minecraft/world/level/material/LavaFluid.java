// Stand-in for Minecraft's LavaFluid: only the members this project calls or its mixins name.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public abstract class LavaFluid extends Fluid {
    // Subtle Effects' lava spark handler as its LavaFluidMixin merges it: one to three sparks above the lava.
    private void handler$zza000$subtle_effects$animateTick(Level level, BlockPos pos, FluidState state, RandomSource random, CallbackInfo ci) {
        int sparks = 1 + random.nextInt(3);
        for (int i = 0; i < sparks; i++) {
            double x = pos.getX() + random.nextDouble();
            double z = pos.getZ() + random.nextDouble();
        }
    }
}
