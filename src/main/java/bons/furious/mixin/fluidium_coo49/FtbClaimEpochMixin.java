/*
 * Calls ClaimMemo.bump() after FTB Chunks' claim manager adds or removes a claim, so each change
 * to the claimed set, either way, advances the memo's epoch.
 */
package bons.furious.mixin.fluidium_coo49;

import bons.furious.patch.fluidium_coo49.ClaimMemo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The claim-region epoch source for {@link bons.furious.patch.fluidium_coo49.ClaimMemo}: bump on
 * registerClaim/unregisterClaim.
 *
 * @Pseudo: without FTB Chunks the target doesn't exist.
 */
@Pseudo
@Mixin(targets = "dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl", remap = false, priority = 3000)
public abstract class FtbClaimEpochMixin {

	/**
	 * At RETURN the bump follows a normal completion of registerClaim; if registerClaim throws, no
	 * bump happens.
	 */
	@Inject(method = "registerClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;Ldev/ftb/mods/ftbchunks/api/ClaimedChunk;)V", at = @At("RETURN"), require = 1)
	private void bons$fluidiumClaimRegistered(CallbackInfo ci) {
		// The handler takes only CallbackInfo, since the chunk and claim arguments are not needed
		// to bump.
		ClaimMemo.bump();
	}

	/**
	 * require = 1 makes a missing unregisterClaim fail loudly when FTB Chunks is loaded, instead
	 * of leaving unclaims without a bump.
	 */
	@Inject(method = "unregisterClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)V", at = @At("RETURN"), require = 1)
	private void bons$fluidiumClaimUnregistered(CallbackInfo ci) {
		// Called once per unregisterClaim return.
		ClaimMemo.bump();
	}

}
