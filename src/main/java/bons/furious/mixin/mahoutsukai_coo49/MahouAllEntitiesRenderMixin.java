/*
 * Redirects the entity-set lookups made by the mod's entityRenders and faeRenders routines so that
 * each render pass gets its set from MahouEntitySets instead of directly from
 * ClientProxy.getAllEntities. Both handlers give the same helper the level and the wrapped call,
 * so the helper can run the original lookup through the Operation when it chooses to.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.HashSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the getAllEntities calls in entityRenders and faeRenders through MahouEntitySets.
 */
@Mixin(targets = "stepsword.mahoutsukai.render.RenderUtils", remap = false)
public abstract class MahouAllEntitiesRenderMixin {

    /**
     * With require and allow both at 1, the mixin fails to apply unless entityRenders contains
     * exactly one getAllEntities call, so a second call would stop loading instead of being left
     * unwrapped.
     */
    @WrapOperation(
        method = "entityRenders(Lnet/minecraft/world/entity/Entity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
        at = @At(
            value = "INVOKE",
            target = "Lstepsword/mahoutsukai/proxy/ClientProxy;getAllEntities(Lnet/minecraft/client/multiplayer/ClientLevel;)Ljava/util/HashSet;"
        ),
        require = 1,
        allow = 1
    )
    private static HashSet<Entity> bons$mahoutsukaiCoo49AllEntitiesRender(
        ClientLevel level,
        Operation<HashSet<Entity>> original
    ) {
        return MahouEntitySets.allEntities(level, original);
    }

    /**
     * Mirrors the entityRenders wrap for the fae pass, with the same exactly-one-call check.
     */
    @WrapOperation(
        method = "faeRenders(Lnet/minecraft/world/entity/Entity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
        at = @At(
            value = "INVOKE",
            target = "Lstepsword/mahoutsukai/proxy/ClientProxy;getAllEntities(Lnet/minecraft/client/multiplayer/ClientLevel;)Ljava/util/HashSet;"
        ),
        require = 1,
        allow = 1
    )
    private static HashSet<Entity> bons$mahoutsukaiCoo49AllEntitiesFae(
        ClientLevel level,
        Operation<HashSet<Entity>> original
    ) {
        return MahouEntitySets.allEntities(level, original);
    }
}
