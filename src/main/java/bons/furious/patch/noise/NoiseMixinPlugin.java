/*
 * Decides whether the noise gradient mixin may take effect. onLoad runs first: it sets
 * NoiseCompatibility.standAside from the loading mod list and reads the accepted sampler
 * fingerprints from a bundled properties file into known. When standAside is set, shouldApplyMixin
 * withdraws every mixin. Otherwise, after the gradient mixin is applied, postApply fingerprints
 * sampleAndLerp in the target class node and stores in NoiseCompatibility.allowed whether that
 * fingerprint is among the known ones.
 */
package bons.furious.patch.noise;

import bons.furious.guard.Fingerprint;
import bons.pure.config.PureMixinPlugin;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class NoiseMixinPlugin implements IMixinConfigPlugin {

	private final PureMixinPlugin delegate = new PureMixinPlugin();
	/**
	 * Holds only property values; keys are never looked at, and identical values collapse into one
	 * entry.
	 */
	private final Set<String> known = new HashSet<>();

	@Override
	public void onLoad(String mixinPackage) {
		delegate.onLoad(mixinPackage);
		try {
			final var mods = LoadingModList.get();
			// A null list counts as standing aside, as does either C2ME mod id being present.
			NoiseCompatibility.standAside = mods == null
					|| mods.getModFileById("c2me") != null
					|| mods.getModFileById("c2meforge") != null;
		} catch (Throwable t) {
			// Any failure while reading the mod list also stands aside.
			NoiseCompatibility.standAside = true;
		}
		if (NoiseCompatibility.standAside) {
			LogManager.getLogger("Bons and Furious").info("Bons and Furious: vanilla_noise_gradient_table leaves the existing sampler unmodified (C2ME or unavailable early mod discovery)");
		}
		// Known fingerprints of the sampler, one per property value.
		try (InputStream in = NoiseMixinPlugin.class.getResourceAsStream("/bons_and_furious.noise.compat.properties")) {
			if (in != null) {
				var props = new Properties();
				props.load(in);
				for (var v : props.values()) known.add(v.toString());
			}
		} catch (Exception e) {
			// If the resource cannot be read, known stays empty, so postApply finds no match and
			// leaves allowed false.
			LogManager.getLogger("Bons and Furious").warn("Noise compatibility fingerprints unavailable; keeping existing noise implementation", e);
		}
	}

	@Override
	public String getRefMapperConfig() {
		return delegate.getRefMapperConfig();
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// standAside is tested first, so the delegate is not consulted once the unit has stepped
		// aside.
		return !NoiseCompatibility.standAside
				&& delegate.shouldApplyMixin(targetClassName, mixinClassName);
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
		// Only the gradient mixin triggers the check; other mixins leave
		// NoiseCompatibility.allowed as it was.
		if (!mixinClassName.endsWith(".ImprovedNoiseGradientMixin")) return;
		boolean allowed = false;
		// If no method has this name and descriptor, allowed stays false, so a renamed or
		// re-signatured sampler disables the table.
		for (var method : targetClass.methods) {
			if (method.name.equals("sampleAndLerp") && method.desc.equals("(IIIDDDD)D")) {
				allowed = known.contains(Fingerprint.of(method));
			}
		}
		// Written through a volatile field, so threads that sample noise later see the result.
		NoiseCompatibility.allowed = allowed;
		LogManager.getLogger("Bons and Furious").info("Bons and Furious: vanilla_noise_gradient_table {}",
				allowed ? "uses exact lazy tables with a verified noise implementation"
						: "steps aside for an unverified noise implementation");
	}
}
