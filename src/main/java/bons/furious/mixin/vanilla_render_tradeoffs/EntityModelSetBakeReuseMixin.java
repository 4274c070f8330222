/*
 * Keeps a lazily created map of baked layers on each entity model set and sends layer bakes
 * through ArmorBakeReuse only while its active flag holds. Otherwise bakeLayer runs unchanged. The
 * map lives from the first active bake until the next reload, which clears it at both the start
 * and the end of onResourceManagerReload.
 */
package bons.furious.mixin.vanilla_render_tradeoffs;

import bons.furious.patch.vanilla_render_tradeoffs.ArmorBakeReuse;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <b>tier</b> render
 *
 * <p>A resource-reload-scoped {@code ModelLayerLocation} to {@code ModelPart} map. While
 * {@link ArmorBakeReuse#active()} holds, {@code bakeLayer} results are handed to
 * {@link ArmorBakeReuse#bake} for reuse; the map is dropped before and after every resource
 * reload.
 */
@Mixin(value = EntityModelSet.class, remap = false)
public abstract class EntityModelSetBakeReuseMixin {

  /**
   * Null until the first bake made while reuse is active, and keyed by layer location. In the code
   * shown, this map is passed only to ArmorBakeReuse.bake.
   */
  @Unique private Map<ModelLayerLocation, ModelPart> bons$armorBakes;

  @WrapMethod(method = "bakeLayer")
  private ModelPart bons$reuseArmorBake(
      ModelLayerLocation layer, Operation<ModelPart> original) {
    // Outside an active window the map is neither created nor read, so ordinary bakes behave as if
    // this wrapper were absent.
    if (!ArmorBakeReuse.active()) {
      return original.call(layer);
    }
    var memo = bons$armorBakes;
    // Created on the first active bake after construction or after a reload has nulled it.
    if (memo == null) {
      bons$armorBakes = memo = new HashMap<>();
    }
    return ArmorBakeReuse.bake(memo, layer, original);
  }

  @Inject(method = "onResourceManagerReload", at = @At("HEAD"))
  private void bons$dropArmorBakesBefore(ResourceManager resourceManager, CallbackInfo ci) {
    // Cleared before the reload replaces the layer definitions, so later lookups cannot be served
    // parts baked from the old ones.
    bons$armorBakes = null;
  }

  @Inject(method = "onResourceManagerReload", at = @At("RETURN"))
  private void bons$dropArmorBakesAfter(ResourceManager resourceManager, CallbackInfo ci) {
    // Cleared again on return, which drops any parts stored while the reload itself was running.
    bons$armorBakes = null;
  }
}
