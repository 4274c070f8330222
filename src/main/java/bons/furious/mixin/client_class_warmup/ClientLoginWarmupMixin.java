/*
 * Hooks the client's login handling so that the class warmup learns of a joined world once
 * handleLogin has finished.
 */
package bons.furious.mixin.client_class_warmup;

import bons.furious.patch.client_class_warmup.ClassWarmup;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap = false, handleLogin is matched by the name written here.
 */
@Mixin(value = ClientPacketListener.class, remap = false)
public abstract class ClientLoginWarmupMixin {

	/** The client has joined a world: {@code ClassWarmup.onJoin} opens a recording window. */
	@Inject(method = "handleLogin", at = @At("RETURN"))
	private void bons$classWarmupJoin(ClientboundLoginPacket packet, CallbackInfo ci) {
		ClassWarmup.onJoin();
	}
}
