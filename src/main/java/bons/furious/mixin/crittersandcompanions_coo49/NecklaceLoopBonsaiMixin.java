/*
 * Replaces PearlNecklaceItem.getWearing while NecklaceLoop is enabled. For a player, it passes the
 * shadowed equipment stream, the necklace class and a level reader to NecklaceLoop.wearing, and
 * returns that result. Any other entity gets an empty Optional. With the flag off, the original
 * method runs.
 */
package bons.furious.mixin.crittersandcompanions_coo49;

import bons.furious.patch.crittersandcompanions_coo49.NecklaceLoop;

import io.github.bonsaistudi0s.crittersandcompanions.common.item.PearlNecklaceItem;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PearlNecklaceItem.class, remap = false)
public abstract class NecklaceLoopBonsaiMixin {

    /**
     * This is a shadow stub: calls are bound to the target's private static method, so this body
     * is never executed.
     */
    @Shadow
    private static Stream<ItemStack> getEquipment(Player player) {
        throw new AssertionError();
    }

    @Inject(method = "getWearing(Lnet/minecraft/world/entity/Entity;)Ljava/util/Optional;", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$necklaceLoop(Entity entity, CallbackInfoReturnable<Optional<PearlNecklaceItem>> cir) {
        if (!NecklaceLoop.enabled) return;
        if (entity instanceof Player player) {
            // The lambda casts whatever NecklaceLoop.wearing hands it to PearlNecklaceItem before
            // reading getLevel. It therefore relies on wearing passing only items of the class
            // given alongside it.
            cir.setReturnValue(NecklaceLoop.wearing(getEquipment(player), PearlNecklaceItem.class, item -> ((PearlNecklaceItem) item).getLevel()));
        } else {
            cir.setReturnValue(Optional.empty());
        }
    }
}
