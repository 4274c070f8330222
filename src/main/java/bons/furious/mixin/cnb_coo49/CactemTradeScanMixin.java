/*
 * Throttles the cactem trade goal's canUse while CnbScans.trade is set. This applies only to calls
 * that would search, meaning the goal holds no item and the cactem has no target.
 */
package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CnbScans;

import com.cgessinger.creaturesandbeasts.entities.CactemEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(
		targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$TradeGoal",
		remap = false
)
public abstract class CactemTradeScanMixin {

	@Shadow
	protected ItemEntity itemInstance;

	@Shadow
	@Final
	protected CactemEntity entityIn;

	@Unique
	private int bons$cnbCoo49TradeSkips;

	@WrapMethod(method = "canUse()Z")
	private boolean bons$cnbCoo49TradeCanUse(Operation<Boolean> original) {
		if (!CnbScans.trade) return original.call();

		boolean searches = this.itemInstance == null && this.entityIn.getTarget() == null;
		// Calls that do not search always reach original and do not use up skips.
		if (searches && bons$cnbCoo49TradeSkips > 0) {
			bons$cnbCoo49TradeSkips--;
			CnbScans.countSkipped(this.entityIn.level());
			return false;
		}

		boolean use = original.call();
		// Skips are set only if the call searched and still holds no item afterwards; original's
		// result is returned unchanged either way.
		if (searches && this.itemInstance == null) {
			bons$cnbCoo49TradeSkips = CnbScans.Trade.N - 1;
			if (!CnbScans.announcedTrade()) CnbScans.announce(4);
		}
		return use;
	}
}
