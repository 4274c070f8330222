package bons.furious.patch.mcreator_item_animation;

import bons.furious.guard.Fingerprint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Withdraws a mixin of the mcreator_item_animation_idle unit when its installed
 * target does not match the recorded one.
 *
 * <p>Each mixin has one recorded target: the owning class, the
 * {@code animatedItems} method and the fingerprint of that method. A mixin is only
 * applied when the installed method is present and its fingerprint matches. Each
 * skip is logged at most once per mixin.
 *
 * <p>Consulted from {@link ItemAnimationPlugin#shouldApplyMixin}.
 */
public final class TargetGuards {

	/** Keys of the warnings already logged. */
	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

	/** One installed target: the method, and what it must be to be edited. */
	public record Target(String mixin, String modId, String owner, String method, String desc, String sha256) {}

	/**
	 * Keys are this package plus the mixin's simple name, so they must match the full class names
	 * passed to shouldApplyMixin.
	 */
	static final String PKG = "bons.furious.mixin.mcreator_item_animation.";

	/** The target of each mixin, keyed by the mixin's class name. */
	public static final Map<String, Target> BY_MIXIN = new java.util.LinkedHashMap<>();

	/** Descriptor of the {@code animatedItems} handler. */
	static final String DESC = "(Lnet/neoforged/neoforge/event/tick/PlayerTickEvent$Post;)V";

	/**
	 * Every target shares the handler's name and descriptor; only the class, mod and fingerprint
	 * differ. A repeated name replaces the earlier entry.
	 */
	private static void add(String name, String mod, String owner, String sha256) {
		BY_MIXIN.put(PKG + name, new Target(PKG + name, mod, owner, "animatedItems", DESC, sha256));
	}

	static {
		add("BornInChaosItemAnimationMixin", "born_in_chaos_v1", "net/mcreator/borninchaosv/init/ItemAnimationFactory", "f5135b85e40af9bc20d077c0e9f4bacd673c2ece86e6143a89708e9a7b545020");
		add("RusticEngineerItemAnimationMixin", "rustic_engineer", "net/mcreator/rusticengineer/init/ItemAnimationFactory", "3cee00987f68955deca2f9566b06a295f21599067254af98e53e2433d7098eb5");
	}

	private TargetGuards() {}

	/**
	 * Whether {@code mixin} may transform {@code targetClass}. An unknown mixin, a
	 * different target class, an absent mod or a mismatching method all withdraw
	 * the mixin.
	 */
	public static boolean tested(String mixin, String targetClass) {
		final var absolute = BY_MIXIN.get(mixin);
		// The dotted form is only used in log messages.
		final var dot = targetClass.replace('/', '.');
		if (absolute == null) {
			// The "unknown|" prefix keeps this key apart from the per-mixin mismatch keys.
			final var key = "unknown|" + mixin;
			if (LOGGED.add(key)) ItemAnimationIdle.LOGGER.warn("Bons and Furious: {}: {} has no recorded target; {} is left unchanged", ItemAnimationIdle.KEY, mixin, dot);
			return false;
		}
		// The target name may be dotted or slashed; it is compared in slashed internal form.
		if (!absolute.owner().equals(targetClass.replace('.', '/'))) return false;
		final var listed = modListed(absolute.modId());
		// Only a mod known to be absent withdraws silently; an unavailable list (null) still goes
		// on to read the class.
		if (Boolean.FALSE.equals(listed)) return false;
		var cause = check(absolute);
		if (cause == null) return true;
		if (cause.isEmpty()) {
			// The class could not be read: only worth a warning when the mod is known to be installed.
			if (!Boolean.TRUE.equals(listed)) return false;
			cause = dot + " not found";
		}
		// Keyed by mixin name alone, so each mixin warns once whatever the cause.
		if (LOGGED.add(mixin)) {
			ItemAnimationIdle.LOGGER.warn("Bons and Furious: {} skipped for {} because the installed class does not match the supported version ({}); the class is left unchanged, the other mods' handlers keep the switch", 
					ItemAnimationIdle.KEY, dot, cause);
		}
		return false;
	}

	/**
	 * How the target fails the recorded fingerprint: {@code null} when it matches,
	 * an empty string when the class cannot be read, otherwise the reason.
	 */
	static String check(Target t) {
		final var node = read(t.owner());
		if (node == null) return "";
		// Name and descriptor together identify at most one method in a class, so the first match
		// decides.
		for (var m : node.methods) {
			if (m.name.equals(t.method()) && m.desc.equals(t.desc()))
		    return Fingerprint.of(m).equals(t.sha256()) ? null : t.method() + " differs";
		}
		return t.method() + " missing";
	}

	/**
	 * Whether the mod is in the loading mod list, or {@code null} when the list is
	 * unavailable.
	 */
	private static Boolean modListed(String modId) {
		// Any failure counts as "unknown" (null), not as "absent".
		try {
			var mods = LoadingModList.get();
			return mods == null ? null : mods.getModFileById(modId) != null;
		} catch (Throwable t) {
			return null;
		}
	}

	private static ClassNode read(String internalName) {
		try {
			return MixinService.getService().getBytecodeProvider()
					.getClassNode(internalName.replace('/', '.'));
		} catch (ClassNotFoundException absent) {
			return null;
		} catch (Throwable t) {
			ItemAnimationIdle.LOGGER.debug("Bons and Furious: {} could not read {}: {}", ItemAnimationIdle.KEY, internalName, t.toString());
			return null;
		}
	}
}
