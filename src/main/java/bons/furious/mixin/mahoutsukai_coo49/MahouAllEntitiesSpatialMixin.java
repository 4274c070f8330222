/*
 * Routes the getAllEntities lookup in RenderSpatialDisorientationMahoujinEntity.spatialRender
 * through MahouEntitySets, the same way the entityRenders and faeRenders wraps do, so all three
 * render paths take their entity sets from one helper.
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

@Mixin(
    targets = "stepsword.mahoutsukai.render.entity.RenderSpatialDisorientationMahoujinEntity",
    remap = false
)
public abstract class MahouAllEntitiesSpatialMixin {

    /**
     * With require and allow at 1, loading fails if spatialRender has no getAllEntities call or
     * has more than one, instead of leaving a call unwrapped.
     */
    @WrapOperation(
        method = "spatialRender(Lnet/minecraft/world/entity/Entity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
        at = @At(
            value = "INVOKE",
            target = "Lstepsword/mahoutsukai/proxy/ClientProxy;getAllEntities(Lnet/minecraft/client/multiplayer/ClientLevel;)Ljava/util/HashSet;"
        ),
        require = 1,
        allow = 1
    )
    private static HashSet<Entity> bons$mahoutsukaiCoo49AllEntitiesSpatial(
        ClientLevel level,
        Operation<HashSet<Entity>> original
    ) {
        // Takes the level the original call would have received plus the wrapped call itself, so
        // MahouEntitySets decides whether the mod's own lookup runs.
        return MahouEntitySets.allEntities(level, original);
    }
}
