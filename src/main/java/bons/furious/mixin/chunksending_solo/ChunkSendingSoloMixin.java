/*
 * Lets a per-level flag bypass chunksending's cached chunk-packet path. The handler runs at the
 * head of that mod's chunksending$prioCached handler method. When the flag is set, it returns a
 * packet built by the wrapped original operation, so the cached body never runs. The parameter
 * list must match the target handler: the operation's four arguments, the Operation, then player,
 * level and existing chunk.
 */
package bons.furious.mixin.chunksending_solo;

import bons.furious.patch.chunksending_solo.ChunkSendingSolo;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.BitSet;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks chunksending's {@code chunksending$prioCached} handler: when
 * {@link ChunkSendingSolo#skipCache} says so for the level, the packet is built
 * through the original operation instead of the cache.
 */
@Mixin(value = PlayerChunkSender.class, priority = 1500, remap = false)
public abstract class ChunkSendingSoloMixin {

	/**
	 * require = 0 and expect = 0 let loading go on when the target handler is not present.
	 * Priority 1500, above Mixin's default of 1000, applies this mixin after default-priority
	 * mixins.
	 */
	@TargetHandler(
			mixin = "com.chunksending.mixin.cache.PlayerChunkSenderPacketCacheMixin",
			name = "chunksending$prioCached")
	@Inject(
			method = "@MixinSquared:Handler",
			at = @At("HEAD"),
			cancellable = true,
			require = 0,
			expect = 0)
	private static void bons$soloBuildUncached(LevelChunk chunk, LevelLightEngine lightEngine,
			BitSet skyLight, BitSet blockLight,
			Operation<ClientboundLevelChunkWithLightPacket> original,
			ServerGamePacketListenerImpl player, ServerLevel level, LevelChunk existingChunk,
			CallbackInfoReturnable<ClientboundLevelChunkWithLightPacket> cir) {
		// When skipCache is false nothing is set and the handler runs its own body; when true,
		// setReturnValue cancels it with a packet built from only the chunk, light engine and two
		// light bitsets.
		if (ChunkSendingSolo.skipCache(level))
			cir.setReturnValue(original.call(chunk, lightEngine, skyLight, blockLight));
	}
}
