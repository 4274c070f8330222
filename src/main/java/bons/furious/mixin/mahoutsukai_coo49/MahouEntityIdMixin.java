/*
 * Feeds two Entity lifecycle events to MahouEntitySets: each setId call, before the new id is
 * stored, and the end of the (EntityType, Level) constructor. Neither hook changes the entity or
 * the id.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports entity id changes and newly constructed entities to MahouEntitySets.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class MahouEntityIdMixin {

    /**
     * ModifyVariable at HEAD serves only as a hook point here.
     */
    @ModifyVariable(
        method = "setId(I)V",
        at = @At("HEAD"),
        argsOnly = true,
        require = 1,
        allow = 1
    )
    private int bons$mahoutsukaiCoo49IdChanged(int id) {
        MahouEntitySets.idChanged();
        // Returned unchanged, so setId stores the caller's value.
        return id;
    }

    /**
     * At RETURN the Entity constructor body has finished, though a subclass constructor may still
     * be running after it; only this two-argument constructor is covered.
     */
    @Inject(
        method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V",
        at = @At("RETURN"),
        require = 1,
        allow = 1
    )
    private void bons$mahoutsukaiCoo49Constructed(EntityType<?> type, Level level, CallbackInfo ci) {
        // The double cast lets the mixin class, which does not extend Entity at compile time, pass
        // itself as an Entity.
        MahouEntitySets.constructed((Entity) (Object) this);
    }
}
