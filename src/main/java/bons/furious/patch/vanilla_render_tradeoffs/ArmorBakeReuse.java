package bons.furious.patch.vanilla_render_tradeoffs;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets armour models built per call reuse their baked layers: while an armour model is
 * being fetched on the render thread, repeat bakes of a layer are answered from a memo.
 */
public final class ArmorBakeReuse {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Master switch.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaArmorLayerBakeReuse", "true"));

    /**
     * Layers stored into a memo.
     */
    public static final AtomicLong STORED = new AtomicLong();
    /**
     * Repeat baker calls answered from a memo instead of rebaking geometry.
     */
    public static final AtomicLong REUSED = new AtomicLong();

    /**
     * Nesting depth inside the armour model wrap; render thread only.
     */
    private static int depth;

    private static boolean announced;

    private ArmorBakeReuse() {
    }

    /**
     * Armour model wrap: marks the window in which bakes are memoised.
     */
    public static Model armorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                   HumanoidModel<?> fallback, Operation<Model> original) {
        // Calls that are switched off or off the render thread leave depth untouched, so active()
        // stays false for them.
        if (!(enabled && RenderSystem.isOnRenderThread())) {
            return original.call(entity, stack, slot, fallback);
        }
        // Counts nesting. The finally lowers it even on a throw, so the window never stays open.
        depth++;
        try {
            return original.call(entity, stack, slot, fallback);
        } finally {
            depth--;
        }
    }

    /**
     * True inside the armour model wrap on the render thread.
     */
    public static boolean active() {
        // Rechecks the switch and the thread, so turning the switch off closes an open window at
        // once.
        return depth > 0 && enabled && RenderSystem.isOnRenderThread();
    }

    /**
     * Bake wrap: reuses the ModelPart already baked for the same layer in this memo.
     */
    public static ModelPart bake(Map<ModelLayerLocation, ModelPart> memo, ModelLayerLocation layer,
                                 Operation<ModelPart> original) {
        // The memo belongs to the caller. A layer is baked only when the memo has no entry for it.
        final ModelPart cached = memo.get(layer);
        if (cached != null) {
            REUSED.incrementAndGet();
            return cached;
        }
        final ModelPart baked = original.call(layer);
        // Null results are never stored, so they are baked again on every call.
        if (layer != null && baked != null) {
            memo.put(layer, baked);
            STORED.incrementAndGet();
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_armor_layer_bake_reuse applies (armour models built per call reuse their baked layers until the next resource reload)");
            }
        }
        return baked;
    }

    /**
     * Test hooks for the nesting depth.
     */
    public static void enterForTest() {
        // Must be paired with leaveForTest, or active() stays true afterwards.
        depth++;
    }

    public static void leaveForTest() {
        depth--;
    }
}
