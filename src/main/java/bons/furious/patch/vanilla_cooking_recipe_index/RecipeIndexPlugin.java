/*
 * Forwards every mixin config callback, unchanged, to its own PureMixinPlugin, so that plugin
 * makes all decisions about which mixins apply, their targets and the refmap. After each mixin is
 * applied, postApply checks whether it is one of the three probe mixins and, if so, passes its
 * simple name and the target ClassNode to RecipeIndexProbe.record. That recording happens only
 * after the delegate's postApply returns.
 */
package bons.furious.patch.vanilla_cooking_recipe_index;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin for this layer: delegates to {@link PureMixinPlugin} and hands the targets of the probe mixins to
 * {@link RecipeIndexProbe} once they are applied.
 */
public final class RecipeIndexPlugin implements IMixinConfigPlugin {
    /**
     * Package of this layer's mixins.
     */
    private static final String PKG = "bons.furious.mixin.vanilla_cooking_recipe_index.";
    /**
     * These are full mixin class names, compared to mixinClassName as exact strings, so a probe
     * mixin that is renamed or moved would no longer be recorded.
     */
    private static final java.util.Set<String> PROBES = java.util.Set.of(
            PKG + "RecipeManagerIndexMixin",
            PKG + "AbstractCookingRecipeProbeMixin",
            PKG + "IngredientProbeMixin");

    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String mixinPackage) {
        delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return delegate.getMixins();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // Only the probe mixins report the class they were applied to.
        if (PROBES.contains(mixinClassName)) {
            // Cutting off PKG's length leaves the simple name, so
            // "bons.furious.mixin.vanilla_cooking_recipe_index.IngredientProbeMixin" becomes
            // "IngredientProbeMixin". A match in PROBES means the name starts with PKG.
            RecipeIndexProbe.record(mixinClassName.substring(PKG.length()), targetClass);
        }
    }
}
