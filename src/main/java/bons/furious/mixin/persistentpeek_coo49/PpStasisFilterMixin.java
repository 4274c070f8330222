/*
 * Rewrites two calls inside one lambda that takes an EntityTickEvent.Pre and returns a boolean, so
 * the lambda works on whatever tag StasisPeek.stasis returns and whatever answer StasisPeek.has
 * gives in place of the original calls.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.StasisPeek;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Filters the entity tick lambda in {@code ModuleMisc}: its
 * {@code getPersistentData()} read goes through {@link StasisPeek#stasis}
 * and its first {@code contains} check through {@link StasisPeek#has}.
 */
@Mixin(targets = "com.buuz135.industrial.module.ModuleMisc", remap = false)
public abstract class PpStasisFilterMixin {

    /**
     * The lambda is chosen by its synthetic name; require=1 fails loading if no getPersistentData
     * call is found there, and allow=1 fails if more than one is.
     */
    @Redirect(method = "lambda$generateFeatures$21(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getPersistentData()Lnet/minecraft/nbt/CompoundTag;"),
        require = 1, allow = 1)
    private static CompoundTag bons$persistentpeekCoo49StasisPeek(Entity entity) {
        // The returned tag becomes the one the lambda goes on to read.
        return StasisPeek.stasis(entity);
    }

    @Redirect(method = "lambda$generateFeatures$21(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;contains(Ljava/lang/String;)Z", ordinal = 0),
        require = 1, allow = 1)
    private static boolean bons$persistentpeekCoo49StasisHas(CompoundTag tag, String key) {
        // Only ordinal 0 is redirected; any later contains calls in the lambda still run on the
        // tag directly.
        return StasisPeek.has(tag, key);
    }
}
