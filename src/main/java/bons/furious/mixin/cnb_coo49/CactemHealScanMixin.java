/*
 * Routes the entity lookup inside the heal goal's cactemNeedsHeal through CnbScans.healMembers.
 * Through CactemHealScanHolder, the mixin gives that helper per-goal storage: a kept list, the
 * level it came from and a use count.
 */
package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CactemHealScanHolder;
import bons.furious.patch.cnb_coo49.CnbScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(
		targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$HealGoal",
		remap = false
)
public abstract class CactemHealScanMixin implements CactemHealScanHolder {

	@Unique
	private List<?> bons$cnbCoo49HealList;

	@Unique
	private Level bons$cnbCoo49HealLevel;

	@Unique
	private int bons$cnbCoo49HealUses;

	/**
	 * require = 1 and allow = 1 make loading fail unless exactly one getEntitiesOfClass call in
	 * cactemNeedsHeal is wrapped.
	 */
	@WrapOperation(
			method = "cactemNeedsHeal(Lcom/cgessinger/creaturesandbeasts/entities/CactemEntity;Lnet/minecraft/world/level/Level;)Z",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/level/Level;getEntitiesOfClass(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"
			),
			require = 1,
			allow = 1
	)
	private List<?> bons$cnbCoo49HealSearch(
			Level level,
			Class<?> type,
			AABB box,
			Operation<List<?>> original
	) {
		// This goal instance is passed as the holder, so healMembers can read the kept list, level
		// and uses through the accessors below and replace them with bons$cnbCoo49KeepHeal;
		// original performs the real search.
		return CnbScans.healMembers(this, level, type, box, original);
	}

	@Override
	public List<?> bons$cnbCoo49HealList() {
		return this.bons$cnbCoo49HealList;
	}

	@Override
	public Level bons$cnbCoo49HealLevel() {
		return this.bons$cnbCoo49HealLevel;
	}

	@Override
	public int bons$cnbCoo49HealUses() {
		return this.bons$cnbCoo49HealUses;
	}

	/**
	 * Sets all three fields in one call, so the list, its level and its use count stay matched.
	 */
	@Override
	public void bons$cnbCoo49KeepHeal(List<?> list, Level level, int uses) {
		this.bons$cnbCoo49HealList = list;
		this.bons$cnbCoo49HealLevel = level;
		this.bons$cnbCoo49HealUses = uses;
	}
}
