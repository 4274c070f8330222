package bons.furious.mixin.vanilla_render_tradeoffs;

import bons.furious.patch.vanilla_render_tradeoffs.ArmorBakeReuse;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

import org.spongepowered.asm.mixin.Mixin;

/**
 * <b>tier</b> render
 *
 * <p>Wraps {@code ClientHooks.getArmorModel} so the whole armor model lookup runs through
 * {@link ArmorBakeReuse#armorModel}, which decides whether layer bakes made during the lookup may
 * be reused.
 */
@Mixin(value = ClientHooks.class, remap = false)
public abstract class ArmorModelDepthMixin {

  /**
   * Wraps the whole method rather than one call inside it, so every layer bake made during the
   * lookup happens inside ArmorBakeReuse.armorModel.
   */
  @WrapMethod(method = "getArmorModel")
  private static Model bons$armorLookupDepth(
      LivingEntity entity,
      ItemStack stack,
      EquipmentSlot slot,
      HumanoidModel<?> fallback,
      Operation<Model> original) {
    // Arguments and the original are passed on as given; whether and how the original runs is left
    // to ArmorBakeReuse.armorModel.
    return ArmorBakeReuse.armorModel(entity, stack, slot, fallback, original);
  }
}
