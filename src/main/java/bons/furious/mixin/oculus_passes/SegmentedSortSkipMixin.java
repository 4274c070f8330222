/*
 * Wraps Iris's SegmentedBufferBuilder.shouldSortOnUpload so that a type is sorted only when the
 * original says so and SortSkip.leaveOutSort does not exclude it.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.SortSkip;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

// Leaves out the upload sort for types SortSkip marks. @Pseudo: the target may be absent.
@Pseudo
@Mixin(targets = "net.irisshaders.batchedentityrendering.impl.SegmentedBufferBuilder", remap = false)
public abstract class SegmentedSortSkipMixin {

    @WrapMethod(method = "shouldSortOnUpload(Lnet/minecraft/client/renderer/RenderType;)Z", require = 0)
    private static boolean bons$segmentSorts(RenderType type, Operation<Boolean> original) {
        // The original runs first, so leaveOutSort is consulted only for types that would
        // otherwise have been sorted.
        return original.call(type) && !SortSkip.leaveOutSort(type);
    }
}
