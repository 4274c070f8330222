// Part of the stand-in for NeoForge's loader: the plugin the host puts in every served mixin config; it runs the config's own plugin and records its decisions.
package net.neoforged.fml.loading.standin;

import java.util.List;
import java.util.Set;
import net.neoforged.fml.loading.StandInLoader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class RecordingPlugin implements IMixinConfigPlugin {
    private Journal.Config config;
    private IMixinConfigPlugin delegate;

    @Override
    public void onLoad(String mixinPackage) {
        config = Journal.bind(mixinPackage);
        if (config != null && config.plugin() != null) {
            try {
                // The config's own plugin is created here by reflection, with the class path
                // loader, where Mixin itself would create the plugin named in the config.
                delegate = (IMixinConfigPlugin) Class.forName(config.plugin(), true, StandInLoader.LOADER).getDeclaredConstructor().newInstance();
            } catch (Throwable t) {
                Journal.fail(config.name(), t);
            }
        }
        if (delegate != null) delegate.onLoad(mixinPackage);
    }

    @Override public String getRefMapperConfig() { return delegate == null ? null : delegate.getRefMapperConfig(); }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (delegate == null) return true;
        try {
            boolean apply = delegate.shouldApplyMixin(targetClassName, mixinClassName);
            if (!apply) Journal.withdraw(mixinClassName, targetClassName.replace('/', '.'), config.plugin());
            return apply;
        } catch (RuntimeException | Error e) {
            Journal.fail(mixinClassName, e);
            throw e;
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        if (delegate != null) delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override public List<String> getMixins() { return delegate == null ? null : delegate.getMixins(); }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (delegate != null) delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (delegate != null) delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        Journal.applied(mixinClassName, targetClassName.replace('/', '.'));
    }
}
