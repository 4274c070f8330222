package bons.furious.mixin.photon_c49;

import bons.furious.patch.photon_c49.PhotonLightPos;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Reuses the last {@code BlockPos} built in a tile particle's
 * {@code updateLight} while its coordinates are unchanged, reporting each
 * reuse to {@link PhotonLightPos#reused()}. Gated by
 * {@link PhotonLightPos#enabled}.
 *
 * <p>Breaks only if Photon moves {@code BlockPos} construction out of
 * {@code updateLight}.
 */
@Mixin(targets = "com.lowdragmc.photon.client.gameobject.particle.TileParticle", remap = false)
public abstract class TileParticleLightPosMixin {

    /**
     * The last position this particle handed out. It stays null until the first call made while
     * enabled.
     */
    @Unique
    private BlockPos bons$photonC49HeldLightPos;

    @Redirect(
        method = "updateLight()V",
        at = @At(value = "NEW", target = "(III)Lnet/minecraft/core/BlockPos;"),
        require = 1, allow = 1, remap = false)
    private BlockPos bons$photonC49ReuseLightPos(int x, int y, int z) {
        // Disabled: always build a fresh BlockPos and leave the held one untouched.
        if (!PhotonLightPos.enabled) return new BlockPos(x, y, z);
        final BlockPos held = bons$photonC49HeldLightPos;
        // Reuse only when all three coordinates match. A change in any one builds a new BlockPos
        // and replaces the held one.
        if (held == null || held.getX() != x || held.getY() != y || held.getZ() != z) {
            final BlockPos made = new BlockPos(x, y, z);
            bons$photonC49HeldLightPos = made;
            return made;
        }
        // Coordinates are unchanged, so the held instance is returned and the reuse is reported.
        PhotonLightPos.reused();
        return held;
    }
}
