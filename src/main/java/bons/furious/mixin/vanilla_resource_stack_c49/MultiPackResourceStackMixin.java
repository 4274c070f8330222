/*
 * Wraps every single-id resource stack lookup with a per-namespace record of ids that earlier
 * returned an empty stack. The namespace's fallback manager holds that record through
 * RsStackViews.Fallback. ResourceStackMisses decides whether the manager may be cached at all. A
 * remembered miss is answered by ResourceStackMisses.hit; any other id goes to the original
 * method, and an empty result is recorded.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.ResourceStackMisses;
import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.FallbackResourceManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * tier dispatch. Remembers ids whose resource stack came back empty in the namespace's fallback
 * manager and answers later lookups of those ids through {@link ResourceStackMisses#hit}.
 */
@Mixin(value = MultiPackResourceManager.class, remap = false)
public abstract class MultiPackResourceStackMixin {

  @Shadow @Final private Map<String, FallbackResourceManager> namespacedManagers;

  @WrapMethod(
      method =
          "getResourceStack(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/List;")
  private List<Resource> bons$rsStackC49Lookup(
      ResourceLocation id, Operation<List<Resource>> original) {
    // Disabled caching and null ids go straight to the original method, which handles null itself.
    if (!ResourceStackMisses.enabled || id == null) {
      return original.call(id);
    }
    // A namespace with no manager yields null, which fails the instanceof test and falls through.
    var nsm = this.namespacedManagers.get(id.getNamespace());
    if (!(nsm instanceof RsStackViews.Fallback view)) {
      return original.call(id);
    }
    if (!ResourceStackMisses.cacheable(view)) {
      return original.call(id);
    }
    var misses = view.bons$rsStackC49Misses();
    if (misses.contains(id)) {
      return ResourceStackMisses.hit(original, id);
    }
    var found = original.call(id);
    // Only empty stacks are recorded, so a lookup that found resources is never answered from the
    // record.
    if (found.isEmpty()) {
      misses.add(id);
    }
    return found;
  }
}
