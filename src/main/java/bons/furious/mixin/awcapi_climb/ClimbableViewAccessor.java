/*
 * Exposes the val$getter field of ClimberComponent's anonymous class ClimberComponent$1 as a
 * BlockGetter, through the bons$climbChunk accessor.
 */
package bons.furious.mixin.awcapi_climb;

import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "com.nyfaria.awcapi.entity.ClimberComponent$1", remap = false)
public interface ClimbableViewAccessor {
    @Accessor(value = "val$getter", remap = false)
    BlockGetter bons$climbChunk();
}
