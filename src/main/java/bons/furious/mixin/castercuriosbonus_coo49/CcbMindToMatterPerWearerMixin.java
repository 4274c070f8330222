/*
 * Lets the MindToMatter necklace's curioTick keep its counter per wearer: while
 * CcbRefresh.perWearer is set, both writes to the shared tickCounterHTM field are dropped and its
 * second read is answered by CcbRefresh.counterFor for the ticking slot with 10 in place of the
 * Eureka mixin's 20; otherwise every wrapped operation runs unchanged.
 */
package bons.furious.mixin.castercuriosbonus_coo49;

import bons.furious.patch.castercuriosbonus_coo49.CcbRefresh;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rinko1231.ccb.item.necklace.MindToMatter;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import top.theillusivec4.curios.api.SlotContext;

@Mixin(targets = "com.rinko1231.ccb.item.necklace.MindToMatter", remap = false)
public abstract class CcbMindToMatterPerWearerMixin {
    /**
     * With require and allow of 2, loading fails unless curioTick holds exactly two writes to
     * tickCounterHTM.
     */
    @WrapOperation(
            method = "curioTick(Ltop/theillusivec4/curios/api/SlotContext;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "FIELD", target = "Lcom/rinko1231/ccb/item/necklace/MindToMatter;tickCounterHTM:I", opcode = org.objectweb.asm.Opcodes.PUTFIELD),
            require = 2, allow = 2
    )
    private void bons$castercuriosbonusCoo49NecklaceCounterWrite(
            MindToMatter item, int value,
            Operation<Void> original
    ) {
        if (CcbRefresh.perWearer) {
            return; // suppress the shared-counter write in per-wearer mode
        }
        original.call(item, value);
    }

    /**
     * Ordinal 1 wraps only the second read of tickCounterHTM, so the first read still sees the
     * shared field, which curioTick no longer changes in per-wearer mode; slotContext and stack
     * are curioTick's own arguments, captured after the operation.
     */
    @WrapOperation(
            method = "curioTick(Ltop/theillusivec4/curios/api/SlotContext;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "FIELD", target = "Lcom/rinko1231/ccb/item/necklace/MindToMatter;tickCounterHTM:I", opcode = org.objectweb.asm.Opcodes.GETFIELD, ordinal = 1),
            require = 1, allow = 1
    )
    private int bons$castercuriosbonusCoo49NecklaceCounterTest(
            MindToMatter item,
            Operation<Integer> original,
            SlotContext slotContext,
            ItemStack stack
    ) {
        if (CcbRefresh.perWearer) {
            return CcbRefresh.counterFor(slotContext, 10);
        }
        return original.call(item);
    }
}
