/*
 * Casting an AbstractClientPlayer to this interface lets other code read its private player-info
 * field through bons$playerInfo().
 */
package bons.furious.mixin.projectile_gates;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@code AbstractClientPlayer.playerInfo}.
 */
@Mixin(value = AbstractClientPlayer.class, remap = false)
public interface AbstractClientPlayerInfoAccessor {

    /**
     * With remap = false the field is matched by the literal name playerInfo.
     */
    @Accessor(value = "playerInfo", remap = false)
    PlayerInfo bons$playerInfo();
}
