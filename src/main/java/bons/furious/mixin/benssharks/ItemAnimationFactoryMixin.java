/*
 * Limits ItemAnimationFactory.animatedItems to players holding a SpetumItem in the main hand or
 * off hand. For any other PlayerTickEvent.Post it cancels at the head, so the factory's body is
 * skipped.
 */
package bons.furious.mixin.benssharks;

import net.mcreator.sharks.item.SpetumItem;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.init.ItemAnimationFactory", remap = false)
public abstract class ItemAnimationFactoryMixin {
    @Inject(method = "animatedItems(Lnet/neoforged/neoforge/event/tick/PlayerTickEvent$Post;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$sharksOnlySpetum(PlayerTickEvent.Post event, CallbackInfo ci) {
        Player player = event.getEntity();
        // Either hand is enough: the main hand is checked first, and both checks return early so
        // the original runs.
        if (player.getMainHandItem().getItem() instanceof SpetumItem) return;
        if (player.getOffhandItem().getItem() instanceof SpetumItem) return;
        ci.cancel();
    }
}
