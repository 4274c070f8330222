// Stand-in for NeoForge's ClientHooks: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ClientHooks {
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> fallback) {
        return IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, fallback);
    }
}
