package bons.furious.mixin.fluidium_coo49;

import bons.furious.patch.fluidium_coo49.DepartedRefresh;

import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Relief sensor: after ActiveChunks handles a dimension change, hands the event to
 * {@link DepartedRefresh} so the departing player's entry is expired.
 */
@Mixin(targets = "me.kall.fluidium.common.data.ActiveChunks", remap = false)
public abstract class DepartedDimensionMixin {

	/**
	 * Injected at RETURN, so DepartedRefresh runs after ActiveChunks' own dimChange handling.
	 * require = 1 makes a changed signature fail at load.
	 */
	@Inject(method = "dimChange(Lnet/neoforged/neoforge/event/entity/player/PlayerEvent$PlayerChangedDimensionEvent;)V", at = @At("RETURN"), require = 1)
	private static void bons$fluidiumDeparted(PlayerEvent.PlayerChangedDimensionEvent e, CallbackInfo ci) {
		DepartedRefresh.departed(e);
	}

}
