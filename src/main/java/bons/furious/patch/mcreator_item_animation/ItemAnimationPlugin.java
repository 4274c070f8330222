/*
 * Mixin asks shouldApplyMixin once for each pair of target and mixin, and the answer is yes only
 * when both the shared delegate and the TargetGuards fingerprint test agree. Every other hook is
 * passed straight to the delegate, so load order, refmap, mixin list and apply callbacks stay
 * exactly those of PureMixinPlugin.
 */
package bons.furious.patch.mcreator_item_animation;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin plugin for the mcreator_item_animation_idle unit.
 *
 * <p>Delegates every hook to {@link PureMixinPlugin} and additionally withdraws a
 * mixin in {@link #shouldApplyMixin} when its installed target fails the
 * {@link TargetGuards} test.
 */
public final class ItemAnimationPlugin implements IMixinConfigPlugin {

	/**
	 * One delegate per plugin instance, so whatever onLoad sets up in it is seen by the later
	 * hooks.
	 */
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
		// Because && short-circuits, TargetGuards.tested runs, and may log its warnings, only for
		// mixins the delegate would already apply.
		return delegate.shouldApplyMixin(targetClassName, mixinClassName)
				&& TargetGuards.tested(mixinClassName, targetClassName);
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
	}
}
