/*
 * Passes every mixin-config callback to a PureMixinPlugin, then reads the merged target class
 * after certain mixins are applied. For the three probe mixins, MaProbe.record compares the target
 * with its shipped bytes and sets a bit or a note. For the soul-scan and crop-name mixins, census
 * looks in one target method for the patch's handler call and logs a step-aside notice if it is
 * absent. The plugin reads the target classes but does not alter them.
 */
package bons.furious.patch.mysticalagriculture_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Mixin plugin of the Mystical Agriculture patches. Delegates to {@link PureMixinPlugin}, hands
 *  the probes' targets to {@link MaProbe} once applied, and logs when a patch's handler call is
 *  missing from its target after application. */
public final class MysticalAgriculturePlugin implements IMixinConfigPlugin {
    /**
     * The probe names below must start with this prefix, because postApply strips it and passes
     * the simple name, such as RecipeManagerProbeMixin, that MaProbe.record switches on.
     */
    private static final String PKG = "bons.furious.mixin.mysticalagriculture_coo49.";
    private static final Set<String> PROBES = Set.of(
        PKG + "RecipeManagerProbeMixin",
        PKG + "IngredientProbeMixin",
        PKG + "SoulRecipeProbeMixin");
    private static final String SCAN = PKG + "SoulRecipeScanMixin";
    private static final String CROP = PKG + "CropNameKeyMixin";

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
        // The delegate's postApply runs first. The checks below then see targetClass after this
        // mixin has been merged into it.
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        if (PROBES.contains(mixinClassName)) {
            // An unknown simple name makes record return without recording anything. So a probe
            // added to PROBES also needs a case in MaProbe.record.
            MaProbe.record(mixinClassName.substring(PKG.length()), targetClass);
        } else if (SCAN.equals(mixinClassName)) {
            // The descriptor picks the check(RecipeInput, Level) overload only. Any other overload
            // of check is ignored.
            census(targetClass, "check", "(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;)Z",
                "bons$mysticalagricultureSoulScan",
                "mysticalagriculture_soul_extractor_idle_skip steps aside: the recipe look-up in Cucumber's"
                    + " CachedRecipe.check is changed by another mod; the Soul Extractor's recipe look-up runs"
                    + " as shipped");
        } else if (CROP.equals(mixinClassName)) {
            // Only the no-argument getDisplayName returning a Component is inspected for the
            // crop-name handler.
            census(targetClass, "getDisplayName", "()Lnet/minecraft/network/chat/Component;",
                "bons$mysticalagricultureCropName",
                "mysticalagriculture_crop_name_key_memo steps aside: the String.format call in Mystical"
                    + " Agriculture's Crop.getDisplayName is changed by another mod; crop names are"
                    + " formatted as shipped");
        }
    }

    /** Logs the message unless a method with the given name and descriptor calls a method whose name
     *  ends with {@code handler}. */
    private static void census(ClassNode target, String method, String desc, String handler, String message) {
        try {
            for (MethodNode m : target.methods) {
                // A method counts only if both its name and its descriptor match. If no method in
                // the target matches, the loop finishes without returning and the message is
                // logged.
                if (!m.name.equals(method) || !m.desc.equals(desc)) {
                    continue;
                }
                for (AbstractInsnNode n : m.instructions) {
                    // A call to any method whose name ends with the handler string, from any owner
                    // and with any descriptor, counts as present. The first such call ends the
                    // check silently.
                    if (n instanceof MethodInsnNode mi && mi.name.endsWith(handler)) {
                        return;
                    }
                }
            }
            // Reached when no matching method calls the handler, which includes the case where the
            // target has no such method at all.
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: " + message);
        } catch (Throwable ignored) {
            // the announcement is the only loss
        }
    }
}
