/*
 * Collects the quads drawn for an aircraft's health bar into one HudQuadBatch instead of issuing
 * each blit separately. The method wrapper opens the batch, runs the original and then ends the
 * batch. The blit wrapper runs inside that original call and offers each blit to the batch.
 * Because begin must come before the blits and end after them, the two handlers rely on this
 * nesting.
 */
package bons.furious.mixin.immersive_overlays;

import bons.furious.patch.immersive_overlays.HudQuadBatch;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import immersive_aircraft.client.OverlayRenderer;
import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Batches the quads drawn by renderAircraftHealth through HudQuadBatch
@Mixin(value = OverlayRenderer.class, remap = false)
public abstract class AircraftHealthBatchMixin {

    // opens a batch around the whole call and always closes it, even if the original throws
    @WrapMethod(method = "renderAircraftHealth(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;Limmersive_aircraft/entity/VehicleEntity;I)V")
    private void bons$healthBatch(Minecraft minecraft, GuiGraphics context, VehicleEntity vehicle, int barHeightOffset, Operation<Void> original) {
        // When begin declines, the original still runs, and end is never called, so end is only
        // reached after a successful begin.
        if (!HudQuadBatch.begin(context)) {
            original.call(minecraft, context, vehicle, barHeightOffset);
            return;
        }
        try {
            original.call(minecraft, context, vehicle, barHeightOffset);
        } finally {
            HudQuadBatch.end(context);
        }
    }

    /**
     * Fires for each atlas blit inside renderAircraftHealth, so when begin succeeded these calls
     * land between begin and end.
     */
    @WrapOperation(method = "renderAircraftHealth(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;Limmersive_aircraft/entity/VehicleEntity;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    private void bons$healthBlit(GuiGraphics g, ResourceLocation atlas, int x, int y, float u, float v, int w, int h, int texW, int texH, Operation<Void> original) {
        // calls the batch declines go straight through
        if (!HudQuadBatch.blit(g, atlas, x, y, u, v, w, h, texW, texH)) {
            original.call(g, atlas, x, y, u, v, w, h, texW, texH);
        }
    }
}
