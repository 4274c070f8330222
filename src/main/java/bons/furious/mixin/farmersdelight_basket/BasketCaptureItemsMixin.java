/*
 * Wraps the basket's search for items to collect so BasketQuery builds the returned list, given
 * the level, the basket itself, the facing index and the original search as an operation it may
 * call.
 */
package bons.furious.mixin.farmersdelight_basket;

import bons.furious.patch.farmersdelight_basket.BasketQuery;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

import vectorwing.farmersdelight.common.block.entity.Basket;

/**
 * The mixin is an interface, so the wrapper is added to Basket as a default method.
 */
@Mixin(value = Basket.class, remap = false)
public interface BasketCaptureItemsMixin {

    /**
     * @reason Route item collection through {@link BasketQuery}
     */
    @WrapMethod(method = "getItemsToCollect(Lnet/minecraft/world/level/Level;I)Ljava/util/List;")
    default List<ItemEntity> bons$captureItems(final Level level, final int facingIndex, final Operation<List<ItemEntity>> original) {
        // The cast holds because this method runs as part of Basket once mixed in.
        return BasketQuery.captureItems(level, (Basket) this, facingIndex, original);
    }
}
