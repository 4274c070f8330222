/*
 * Throttles the elder-promotion goal's canUse while CnbScans.becomeElder is set. After a failed
 * check, the next N - 1 calls return false without running the goal's own check, and each skip is
 * reported through CnbScans.countSkipped.
 */
package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CnbScans;

import com.cgessinger.creaturesandbeasts.entities.CactemEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(
		targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$BecomeElderGoal",
		remap = false
)
public abstract class CactemBecomeElderScanMixin {

	@Shadow
	@Final
	private CactemEntity cactem;

	@Unique
	private int bons$cnbCoo49ElderSkips;

	@WrapMethod(method = "canUse()Z")
	private boolean bons$cnbCoo49BecomeElderCanUse(Operation<Boolean> original) {
		if (!CnbScans.becomeElder) return original.call();

		if (bons$cnbCoo49ElderSkips > 0) {
			bons$cnbCoo49ElderSkips--;
			CnbScans.countSkipped(cactem.level());
			return false;
		}

		if (original.call()) return true;
		// With N of 4, one failing check is followed by three skipped calls, then the fifth call
		// checks again; a true result sets no skips.
		bons$cnbCoo49ElderSkips = CnbScans.BecomeElder.N - 1;
		if (!CnbScans.announcedElder()) CnbScans.announce(1);
		return false;
	}
}
