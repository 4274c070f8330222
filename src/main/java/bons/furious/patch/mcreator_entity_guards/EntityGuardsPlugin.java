/*
 * Mixin config plugin that passes every callback to one PureMixinPlugin and adds a single extra
 * condition when deciding whether a mixin applies. A mixin is applied only if the delegate accepts
 * it and TargetGuards confirms that the installed target class matches its recorded owner and
 * fingerprint. Otherwise that class stays unpatched.
 */
package bons.furious.patch.mcreator_entity_guards;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin of the MCreator patch: applies the rules of {@link PureMixinPlugin}, and
 * applies each mixin only if {@link TargetGuards} confirms that its installed target is the tested one.
 */
public final class EntityGuardsPlugin implements IMixinConfigPlugin {

	/**
	 * Every callback below goes to this same instance, so any state it keeps from onLoad is seen
	 * by the later calls.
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
		// The && short-circuits, so the TargetGuards check, which reads class bytes and may log a
		// warning, runs only for mixins the delegate already accepts.
		return delegate.shouldApplyMixin(targetClassName, mixinClassName) && TargetGuards.tested(mixinClassName, targetClassName);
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
