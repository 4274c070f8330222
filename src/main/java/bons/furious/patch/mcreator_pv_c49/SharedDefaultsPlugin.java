/*
 * A mixin config plugin that wraps a PureMixinPlugin and adds its own gate in front of it. A mixin
 * applies only if PvTargets maps it to a target, the target mod is not reported absent, the
 * delegate agrees, and PvRewrite gives a non-empty set of safe fields for that PlayerVariables
 * class. In preApply, after the delegate runs, the target class's read sites are rewritten against
 * that same safe set and the counts are logged at debug level. The other callbacks forward
 * unchanged to the delegate.
 */
package bons.furious.patch.mcreator_pv_c49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies the shared-default rewrite only to mods that are not known to be absent and whose
 *  {@code PlayerVariables} constructor has a supported shape. */
public final class SharedDefaultsPlugin implements IMixinConfigPlugin
{
    private final PureMixinPlugin delegate = new PureMixinPlugin();
    /**
     * Holds the mixin names already warned about, so the unsupported-shape warning is logged at
     * most once per mixin, even if shouldApplyMixin is asked again; add on the concurrent set is
     * both the check and the mark.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    @Override public void onLoad(String mixinPackage)  { delegate.onLoad(mixinPackage); }

    @Override public String getRefMapperConfig()
    {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName)
    {
        PvTargets.Target t = PvTargets.BY_MIXIN.get(mixinClassName);
        if (t == null) return false; // no target known for this mixin
        // Skip mods known to be absent; an unknown answer (null) still proceeds.
        Boolean listed = modListed(t.modId());
        if (Boolean.FALSE.equals(listed)) return false;
        if (!delegate.shouldApplyMixin(targetClassName, mixinClassName)) return false;
        Set<String> safe = PvRewrite.safeFields(t.pv());
        // A null set skips the mixin without a log line, while an empty set below warns first.
        if (safe == null) return false;
        if (safe.isEmpty())
        {
            if (LOGGED.add(mixinClassName))
                SharedDefaults.LOGGER.warn("Bons and Furious: {} stands aside for {}: its PlayerVariables constructor ({}) is not of the supported shape; its reads allocate as before",
                                           SharedDefaults.KEY, t.modId(), t.pv().replace('/', '.'));
            return false;
        }
        return true;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { delegate.acceptTargets(myTargets, otherTargets); }
    @Override public List<String> getMixins() { return delegate.getMixins(); }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo)
    {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // The target and safe fields are looked up again here rather than carried over from
        // shouldApplyMixin, and the same null and empty checks mean rewrite only ever gets a
        // non-empty set.
        PvTargets.Target t = PvTargets.BY_MIXIN.get(mixinClassName);
        if (t == null) return;
        Set<String> safe = PvRewrite.safeFields(t.pv());
        if (safe == null || safe.isEmpty()) return;
        // As the log line reports them, r[0] counts the read sites now sharing the default and
        // r[1] the other uses left allocating.
        int[] r = PvRewrite.rewrite(targetClass, t.pv(), safe);
        SharedDefaults.LOGGER.debug("Bons and Furious: {}: {} read sites of {} share the default in {} ({} other uses keep allocating)",
                                    SharedDefaults.KEY, r[0], t.pv().replace('/', '.'), targetClassName, r[1]);
    }

    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo); }

    /** Whether a mod is present, or {@code null} if the mod list is not available. */
    private static Boolean modListed(String modId)
    {
        try
        {
            LoadingModList mods = LoadingModList.get();
            // A null mod list gives null (unknown), a loaded file with this id gives true, and
            // anything else gives false; any throwable also gives null, so the caller proceeds
            // instead of skipping.
            return mods == null ? null : mods.getModFileById(modId) != null;
        }
        catch (Throwable ignored) {return null;}
    }
}
