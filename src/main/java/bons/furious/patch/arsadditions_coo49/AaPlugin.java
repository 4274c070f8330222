/*
 * Wraps the shared mixin config plugin: every callback is forwarded unchanged to one
 * PureMixinPlugin instance. postApply also hands the target class to the particle probe when the
 * mixin that just applied is one of the two probe mixins, so the probe inspects the class node as
 * it stands right after that probe mixin has applied.
 */
package bons.furious.patch.arsadditions_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Forwards every call to {@link PureMixinPlugin}, and after a probe mixin
 * applies hands its target class to {@link AaParticleProbe}.
 */
public final class AaPlugin implements IMixinConfigPlugin {

    /**
     * Compared against the dotted mixin class name that Mixin passes to postApply.
     */
    private static final String RENDERER_PROBE =
            "bons.furious.mixin.arsadditions_coo49.AaLevelRendererProbeMixin";
    private static final String LEVEL_PROBE =
            "bons.furious.mixin.arsadditions_coo49.AaClientLevelProbeMixin";

    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override public void onLoad(String mixinPackage) { delegate.onLoad(mixinPackage); }

    @Override public String getRefMapperConfig() { return delegate.getRefMapperConfig(); }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override public List<String> getMixins() { return delegate.getMixins(); }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // The delegate runs first; the probe runs only afterwards, and only for these two exact
        // names.
        if (RENDERER_PROBE.equals(mixinClassName)) AaParticleProbe.recordLevelRenderer(targetClass);
        else if (LEVEL_PROBE.equals(mixinClassName)) AaParticleProbe.recordClientLevel(targetClass);
    }
}
