/*
 * Wraps the single SlotContext.entity() call in MindToMatter's curioTick, so the wearer that
 * method works with is whatever CcbRefresh.wearer makes of the real entity.
 */
package bons.furious.mixin.castercuriosbonus_coo49;

import bons.furious.patch.castercuriosbonus_coo49.CcbRefresh;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import top.theillusivec4.curios.api.SlotContext;

@Mixin(targets = "com.rinko1231.ccb.item.necklace.MindToMatter", remap = false)
public abstract class CcbMindToMatterServerOnlyMixin {
    @WrapOperation(
            method = "curioTick(Ltop/theillusivec4/curios/api/SlotContext;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "INVOKE", target = "Ltop/theillusivec4/curios/api/SlotContext;entity()Lnet/minecraft/world/entity/LivingEntity;"),
            require = 1, allow = 1
    )
    private LivingEntity bons$castercuriosbonusCoo49Wearer(SlotContext slotContext, Operation<LivingEntity> original) {
        // The real entity is fetched first and handed over, so what curioTick uses as its wearer,
        // null included, is exactly what CcbRefresh.wearer returns.
        LivingEntity wearer = original.call(slotContext);
        return CcbRefresh.wearer(wearer);
    }
}
