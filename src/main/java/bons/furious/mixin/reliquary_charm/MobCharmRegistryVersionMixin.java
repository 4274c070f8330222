/*
 * After each registerMobCharmDefinition call, passes Reliquary's entity-name-to-definition map to
 * ReliquaryCharmGate.charmsChanged, so the gate is told about every registration.
 */
package bons.furious.mixin.reliquary_charm;

import bons.furious.patch.reliquary_charm.ReliquaryCharmGate;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import reliquary.item.MobCharmDefinition;
import reliquary.item.MobCharmRegistry;

/**
 * Registry changes are reported to the gate so memoised per-type answers
 * can be revalidated. The shadowed field is read only.
 */
@Mixin(value = MobCharmRegistry.class, remap = false)
public abstract class MobCharmRegistryVersionMixin {

    @Shadow(remap = false)
    @Final
    private static Map<String, MobCharmDefinition> ENTITY_NAME_CHARM_DEFINITIONS;

    /**
     * TAIL places the hook at the method's final return, after the body has run, so the gate is
     * told only once the registration step is complete.
     */
    @Inject(method = "registerMobCharmDefinition", at = @At("TAIL"), remap = false)
    private static void bons$charmDefinitionsChanged(MobCharmDefinition definition, CallbackInfo ci) {
        // The shadowed map object itself is handed over, not a copy made here.
        ReliquaryCharmGate.charmsChanged(ENTITY_NAME_CHARM_DEFINITIONS);
    }
}
