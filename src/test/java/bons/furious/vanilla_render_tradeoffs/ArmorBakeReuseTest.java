/*
 * Verifies that armour models which bake a layer through an EntityModelSet get the same baked
 * ModelPart on repeated calls, and a fresh one after the set reloads its resources. A helmet item
 * registers client extensions whose getGenericArmorModel bakes the layer and records the result.
 * Each ClientHooks.getArmorModel call therefore adds one entry to baked. With
 * ArmorBakeReuse.enabled cleared, a bake no longer reuses the previous part.
 */
package bons.furious.vanilla_render_tradeoffs;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.vanilla_render_tradeoffs.ArmorBakeReuse;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import org.junit.jupiter.api.Test;

class ArmorBakeReuseTest {
    @Test
    void armourModelsShareTheLayerBakedUntilAReload() {
        RenderSystem.initRenderThread();
        EntityModelSet models = new EntityModelSet();
        ModelLayerLocation layer = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("test", "helmet"), "main");
        List<ModelPart> baked = new ArrayList<>();
        Item helmet = new Item();
        // Returning original leaves the model as it is. The bake recorded in baked is the side
        // effect under test.
        new RegisterClientExtensionsEvent().registerItem(new IClientItemExtensions() {
            @Override
            public Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                baked.add(models.bakeLayer(layer));
                return original;
            }
        }, helmet);
        ItemStack stack = new ItemStack(helmet, 1);

        ClientHooks.getArmorModel(null, stack, EquipmentSlot.HEAD, null);
        ClientHooks.getArmorModel(null, stack, EquipmentSlot.HEAD, null);
        // Two queries before any reload share one baked part.
        assertSame(baked.get(0), baked.get(1));
        // After the reload, the third query must get a part different from the shared one.
        models.onResourceManagerReload(null);
        ClientHooks.getArmorModel(null, stack, EquipmentSlot.HEAD, null);
        assertNotSame(baked.get(1), baked.get(2));

        ArmorBakeReuse.enabled = false;
        try {
            // With the flag off, this fourth bake must differ from the third even though no reload
            // came between them.
            ClientHooks.getArmorModel(null, stack, EquipmentSlot.HEAD, null);
        } finally {
            ArmorBakeReuse.enabled = true;
        }
        assertNotSame(baked.get(2), baked.get(3));
    }
}
