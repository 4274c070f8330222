/*
 * Switches the companions Util helpers for finding an entity's owning player, and for testing
 * whether two entities are linked, over to OwnerWalk versions. When OwnerWalk.enabled is true the
 * original method is not called at all. When it is false, each wrapper passes its arguments to the
 * original unchanged.
 */
package bons.furious.mixin.companions_owner_coo49;

import bons.furious.patch.companions_owner_coo49.OwnerWalk;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.xylonity.companions.common.util.Util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Util.class, remap = false)
public abstract class CompanionsOwnerWalkMixin {

    @WrapMethod(method = "computePlayer(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/entity/player/Player;")
    private static Player bons$companionsOwnerPlayer(Entity entity, Operation<Player> original) {
        return OwnerWalk.enabled ? OwnerWalk.player(entity) : original.call(entity);
    }

    @WrapMethod(method = "areEntitiesLinked(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z")
    private static boolean bons$companionsOwnerLinked(Entity first, Entity second, Operation<Boolean> original) {
        return OwnerWalk.enabled ? OwnerWalk.linked(first, second) : original.call(first, second);
    }
}
