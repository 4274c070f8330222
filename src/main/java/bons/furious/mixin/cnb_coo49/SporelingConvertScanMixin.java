/*
 * Throttles the sporeling item-conversion goal's canUse while CnbScans.convert is set. This
 * applies to calls where the sporeling is not sitting and holds no item reference.
 */
package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CnbScans;

import com.cgessinger.creaturesandbeasts.entities.SporelingEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(
		targets = "com.cgessinger.creaturesandbeasts.entities.ai.ConvertItemGoal",
		remap = false
)
public abstract class SporelingConvertScanMixin {

	@Shadow
	protected ItemEntity itemInstance;

	@Shadow
	@Final
	protected SporelingEntity entityIn;

	@Unique
	private int bons$cnbCoo49ConvertSkips;

	@WrapMethod(method = "canUse()Z")
	private boolean bons$cnbCoo49ConvertCanUse(Operation<Boolean> original) {
		if (!CnbScans.convert) return original.call();

		// searches is read before original runs, because original may set itemInstance.
		boolean searches = !this.entityIn.isInSittingPose() && this.itemInstance == null;
		if (searches && bons$cnbCoo49ConvertSkips > 0) {
			bons$cnbCoo49ConvertSkips--;
			CnbScans.countSkipped(this.entityIn.level());
			return false;
		}

		boolean use = original.call();
		if (searches && this.itemInstance == null) {
			// With N of 3, a fruitless search makes the next two searching calls return false at
			// once; meanwhile sitting calls go to original and leave the counter alone.
			bons$cnbCoo49ConvertSkips = CnbScans.Convert.N - 1;
			if (!CnbScans.announcedConvert()) CnbScans.announce(5);
		}
		return use;
	}
}
