/*
 * Wraps Wither Reincarnated's per-tick possession handler so that it is skipped for a mob whose
 * possession data WitherHandles.idle reports as idle. Non-mob entities, mobs without the data, a
 * null event and a disabled switch all fall back to the original call.
 */
package bons.furious.mixin.capability_callers;

import bons.furious.patch.capability_callers.WitherHandles;

import com.alexander.witherreincarnated.attachments.WRAttachments;
import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;
import com.alexander.witherreincarnated.events.HandlePossessedMobsEvent;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Skips the per-tick possession handling for mobs whose possession data is idle. In shadow
 * mode the original still runs and the possession data is checked afterwards.
 */
@Mixin(value = HandlePossessedMobsEvent.class, remap = false)
public abstract class WitherPossessedHandlesMixin {

    @WrapMethod(method = "possessedTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V")
    private static void bons$idlePossession(EntityTickEvent.Pre event, Operation<Void> original) {
        if (WitherHandles.enabled && event != null && event.getEntity() instanceof Mob mob) {
            // getExistingDataOrNull reads the attachment without creating it, so a mob that was
            // never given possession data gets null here rather than a new default.
            PossessedCapability possessed = mob.getExistingDataOrNull(WRAttachments.POSSESSED);
            if (possessed != null && WitherHandles.idle(possessed)) {
                if (WitherHandles.SHADOW) {
                    // The original runs first, so WitherHandles.shadow sees the possession data as
                    // the handler left it.
                    original.call(event);
                    WitherHandles.shadow(possessed);
                }
                // Returns in both modes, so the original is never called twice in one tick.
                return;
            }
        }
        original.call(event);
    }
}
