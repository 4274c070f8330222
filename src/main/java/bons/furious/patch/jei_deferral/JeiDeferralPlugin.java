/*
 * A JEI plugin that only forwards JEI's runtime lifecycle to Deferral: runtime-available and
 * runtime-unavailable each call the matching static method.
 */
package bons.furious.patch.jei_deferral;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * Tells Deferral when JEI's runtime becomes available and when it goes away.
 */
@JeiPlugin
public final class JeiDeferralPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("bons_and_furious", "jei_deferral");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        Deferral.runtimeAvailable();
    }

    @Override
    public void onRuntimeUnavailable() {
        Deferral.runtimeUnavailable();
    }
}
