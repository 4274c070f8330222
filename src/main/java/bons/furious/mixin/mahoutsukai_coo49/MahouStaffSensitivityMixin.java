/*
 * Gates one call inside the mod's player post-tick handler on MahouStaffClient.speedUp; this is
 * the only change the class makes to ServerHandler.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouStaffClient;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import stepsword.mahoutsukai.proxy.CommonProxy;

@Mixin(targets = "stepsword.mahoutsukai.handlers.ServerHandler", remap = false)
public abstract class MahouStaffSensitivityMixin {

    /** Calls speedUp only when MahouStaffClient allows it for this tick event. */
    @WrapWithCondition(
        method = "tickCheck(Lnet/neoforged/neoforge/event/tick/PlayerTickEvent$Post;)V",
        at = @At(
            value = "INVOKE",
            target = "Lstepsword/mahoutsukai/proxy/CommonProxy;speedUp()V"
        ),
        require = 1,
        allow = 1
    )
    private boolean bons$mahoutsukaiCoo49StaffSpeedUp(CommonProxy proxy, PlayerTickEvent.Post event) {
        // WrapWithCondition passes the call's receiver first, then the enclosing method's event
        // argument. Returning false skips speedUp for that tick and has no other effect on
        // tickCheck.
        return MahouStaffClient.speedUp(event);
    }
}
