/*
 * Attaches a per-player deque of Runnables to Player through RestoreQueues.Holder, so
 * RestoreQueues code can read or replace it by casting a player. The field stays null until the
 * setter runs; nothing here creates the deque.
 */
package bons.furious.mixin.cosmeticarmor_coo49;

import bons.furious.patch.cosmeticarmor_coo49.RestoreQueues;

import java.util.Deque;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Player.class, remap = false)
public abstract class PlayerRestoreQueueMixin implements RestoreQueues.Holder {

    @Unique private Deque<Runnable> bons$cosmeticarmor_coo49Deque;

    @Override
    public Deque<Runnable> bons$cosmeticarmor_coo49Queue() {
        return bons$cosmeticarmor_coo49Deque;
    }

    @Override
    public void bons$cosmeticarmor_coo49SetQueue(Deque<Runnable> queue) {
        this.bons$cosmeticarmor_coo49Deque = queue;
    }
}
