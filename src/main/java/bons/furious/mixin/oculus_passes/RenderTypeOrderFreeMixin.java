/*
 * Adds OrderFreeType to every RenderType and answers bons$orderFreeQuads from SortSkip.classify.
 * The answer is stored in a byte field, so later calls on the same instance skip classify.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.OrderFreeType;
import bons.furious.patch.oculus_passes.SortSkip;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = RenderType.class, remap = false)
public abstract class RenderTypeOrderFreeMixin implements OrderFreeType {

    // Classified once per render type: 0 unknown, 1 order-free, 2 not order-free.
    @Unique
    private byte bons$orderFree;

    @Override
    public boolean bons$orderFreeQuads() {
        byte c = bons$orderFree;
        // Zero is the field's default value, so each instance starts unclassified without any
        // constructor hook.
        if (c == 0) bons$orderFree = c = SortSkip.classify((RenderType) (Object) this) ? (byte) 1 : (byte) 2;
        return c == (byte) 1;
    }
}
