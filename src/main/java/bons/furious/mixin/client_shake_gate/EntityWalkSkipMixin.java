/*
 * Wraps the entity-getter call inside Level's list-filling getEntities overload, so that call is
 * made only when EntityWalks does not mark the search.
 */
package bons.furious.mixin.client_shake_gate;

import bons.furious.patch.client_shake_gate.EntityWalks;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Leaves out the entity-section walk of a search that {@link EntityWalks} marked. */
@Mixin(value = Level.class, remap = false)
public abstract class EntityWalkSkipMixin {

	/**
	 * When the handler returns false, the wrapped get call is not made at all. It returns void, so
	 * nothing has to stand in for its result.
	 */
	@WrapWithCondition(
			method = "getEntities(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;Ljava/util/List;I)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/entity/LevelEntityGetter;get(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/util/AbortableIterationConsumer;)V"))
	private boolean bons$walk(LevelEntityGetter<?> getter, EntityTypeTest<?, ?> test, AABB box, AbortableIterationConsumer<?> consumer) {
		// Passes this level and the type test, so EntityWalks decides per level and per type test.
		return !EntityWalks.leaveOut(this, test);
	}
}
