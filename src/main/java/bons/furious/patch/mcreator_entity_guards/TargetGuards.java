package bons.furious.patch.mcreator_entity_guards;

import bons.furious.guard.Fingerprint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/**
 * The verified list of the MCreator mods handled by this patch: one mixin per mod,
 * each patching the {@code onEntityTick} handler of the {@code EntityAnimationFactory} class emitted
 * by MCreator, checked against a fingerprint of the tested version.
 */
public final class TargetGuards {

	/**
	 * onEntityTick takes an EntityTickEvent.Pre and returns void.
	 */
	static final String DESC = "(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V";

	static final String PKG = "bons.furious.mixin.mcreator_entity_guards.";

	public record Target(String mixin, String modId, String owner, String method, String desc, String sha256) {}

	/** Tested targets, by mixin class name. */
	public static final Map<String, Target> BY_MIXIN = new LinkedHashMap<>();

	/**
	 * Keys already warned about, so each warning is logged once per mixin. The "unknown|" prefix
	 * keeps the unknown-mixin key apart from the mismatch key of the same name.
	 */
	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

	static {
		add("BornInChaosEntityGuardMixin", "born_in_chaos_v1", "net/mcreator/borninchaosv/init/EntityAnimationFactory", "dd8ab99d4ead6d93fafc823eec1f71623785a904e3d2f9f7ca9f424a52a36d5f");
		add("LuminousBeastsEntityGuardMixin", "luminous_beasts", "net/mcreator/luminousbeasts/init/EntityAnimationFactory", "2d722f556fc02c69d04acbe579ad6d8dc35ee9641b114df6f432d5073059861c");
	}

	private TargetGuards() {
	}

	/**
	 * The mixin is given as a simple name; the package prefix makes the key match the full names
	 * passed to shouldApplyMixin.
	 */
	private static void add(String mixin, String modId, String owner, String sha256) {
		BY_MIXIN.put(PKG + mixin, new Target(PKG + mixin, modId, owner, "onEntityTick", DESC, sha256));
	}

	/**
	 * @param targetClass the target class name, with dots or slashes.
	 */
	public static boolean tested(String mixin, String targetClass) {
		final Target t = BY_MIXIN.get(mixin);
		final String target = targetClass.replace('/', '.');
		if (t == null) {
			if (LOGGED.add("unknown|" + mixin))
				EntityGuards.LOGGER.warn("Bons and Furious: {}: {} has no recorded target; {} is left unchanged", EntityGuards.KEY, mixin, target);
			return false;
		}
		// Owners are stored with slashes, so both spellings of the target compare equal. A mixin
		// aimed at another class is refused without a warning.
		if (!t.owner().equals(targetClass.replace('.', '/')))
			return false;
		// FALSE means the mod is absent and the mixin is refused silently; null means the mod list
		// could not be read.
		final Boolean listed = modListed(t.modId());
		if (Boolean.FALSE.equals(listed))
			return false;
		String why = check(t);
		if (why == null)
			return true;
		// An unreadable class is refused silently unless the mod is known to be present; then it
		// is reported as not found.
		if (why.isEmpty()) {
			if (!Boolean.TRUE.equals(listed))
				return false;
			why = target + " not found";
		}
		if (LOGGED.add(mixin))
			EntityGuards.LOGGER.warn("Bons and Furious: {} skipped for {} because the installed class does not match the supported version ({}); the class is left unchanged, the other mods' factories keep the switch", EntityGuards.KEY, target, why);
		return false;
	}

	/**
	 * @return {@code null} if the installed method is exactly the tested one, {@code ""} if the class cannot be read, the reason otherwise.
	 */
	static String check(Target t) {
		final ClassNode node = read(t.owner());
		if (node == null)
			return "";
		// The first method with the tested name and descriptor decides; its fingerprint must equal
		// the recorded one exactly.
		for (MethodNode m : node.methods) {
			if (m.name.equals(t.method()) && m.desc.equals(t.desc())) {
				final String fp = Fingerprint.of(m);
				return fp.equals(t.sha256()) ? null : t.method() + " differs";
			}
		}
		return t.method() + " missing";
	}

	private static Boolean modListed(String modId) {
		try {
			final LoadingModList mods = LoadingModList.get();
			// Null when no mod list is loaded yet, so callers treat the mod's presence as unknown.
			return mods == null ? null : mods.getModFileById(modId) != null;
		} catch (Throwable t) {
			return null;
		}
	}

	private static ClassNode read(String internalName) {
		try {
			return MixinService.getService().getBytecodeProvider().getClassNode(internalName.replace('/', '.'));
		} catch (ClassNotFoundException e) {
			return null;
		} catch (Throwable t) {
			EntityGuards.LOGGER.debug("Bons and Furious: {} could not read {}: {}", EntityGuards.KEY, internalName, t.toString());
			return null;
		}
	}
}
