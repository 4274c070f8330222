/*
 * Throttles the follow-elder goal's canUse while CnbScans.followElder is set. A failed check makes
 * the following N - 1 calls return false at once, each reported to countSkipped, before the real
 * check runs again.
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
		targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$FollowElderGoal",
		remap = false
)
public abstract class CactemFollowElderScanMixin {

	@Shadow
	@Final
	private CactemEntity cactem;

	@Unique
	private int bons$cnbCoo49FollowSkips;

	@WrapMethod(method = "canUse()Z")
	private boolean bons$cnbCoo49FollowElderCanUse(Operation<Boolean> original) {
		if (!CnbScans.followElder) return original.call();

		if (bons$cnbCoo49FollowSkips > 0) {
			bons$cnbCoo49FollowSkips--;
			CnbScans.countSkipped(cactem.level());
			return false;
		}

		if (original.call()) return true;
		// With N of 3, after a false result the next two calls are skipped; if N is 1 the counter
		// stays 0 and every call checks.
		bons$cnbCoo49FollowSkips = CnbScans.FollowElder.N - 1;
		if (!CnbScans.announcedFollow()) CnbScans.announce(2);
		return false;
	}
}
