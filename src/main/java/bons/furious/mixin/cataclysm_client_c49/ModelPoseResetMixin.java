/*
 * Hands the part handling in each listed Cataclysm model's setupAnim over to PoseReset: the
 * getAllParts() call and the Stream.forEach walk are both wrapped, and each wrapper passes its
 * receiver, arguments and original operation to a PoseReset method, so the original runs only if
 * that method runs it. The two handlers share one @Share ref named bons$poseRoot, a local that
 * lives for a single setupAnim call, so whatever PoseReset.allParts stores there is what
 * PoseReset.forEach reads later in the same call. The method list holds 21 setupAnim descriptors:
 * 20 with a specific entity type and one generic Entity form.
 */
package bons.furious.mixin.cataclysm_client_c49;

import bons.furious.patch.cataclysm_client_c49.PoseReset;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the part reset in each listed model's {@code setupAnim} through
 * {@link PoseReset}.
 */
@Mixin(targets = {
        "com.github.L_Ender.cataclysm.client.model.entity.Ancient_Remnant_Rework_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Aptrgangr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Ceraunus_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Cindaria_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Clawdian_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Draugr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Elemental_Spear_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Elite_Draugr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Hippocamtus_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Ignited_Berserker_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Kobolediator_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Maledictus_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Netherite_Ministrosity_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Netherite_Monstrosity_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Royal_Draugr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Scylla_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Storm_Serpent_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Symbiocto_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.The_Prowler_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Urchinkin_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Wave_Model"
}, remap = false)
public abstract class ModelPoseResetMixin {

    // Wraps getAllParts; the @Share ref is shared with the forEach wrapper below.
    @WrapOperation(
            method = {
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/Ancient_Remnant/Ancient_Remnant_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Aptrgangr_Entity;FFFFF)V",
                    "setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Cindaria_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Clawdian_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Draugr_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/projectile/Elemental_Spear_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Elite_Draugr_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Hippocamtus_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Ignited_Berserker_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Kobolediator_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/Maledictus/Maledictus_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/Pet/Netherite_Ministrosity_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/NewNetherite_Monstrosity/Netherite_Monstrosity_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Royal_Draugr_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/Scylla/Scylla_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/projectile/Storm_Serpent_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Symbiocto_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/The_Prowler_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Urchinkin_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/effect/Wave_Entity;FFFFF)V"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/geom/ModelPart;getAllParts()Ljava/util/stream/Stream;"
            ),
            require = 1,
            allow = 1
    )
    private Stream<ModelPart> bons$poseResetParts(
            ModelPart root,
            Operation<Stream<ModelPart>> original,
            @Share("bons$poseRoot") LocalRef<ModelPart> kept
    ) {
        // With require and allow of 1, loading fails unless exactly one getAllParts call is found
        // in the matched setupAnim code. root is the part getAllParts was called on; it goes to
        // PoseReset.allParts with the original call and the shared ref, in which that method can
        // leave a value for the walk wrapper.
        return PoseReset.allParts(root, original, kept);
    }

    // Wraps the forEach walk over the parts.
    @WrapOperation(
            method = {
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/Ancient_Remnant/Ancient_Remnant_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Aptrgangr_Entity;FFFFF)V",
                    "setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Cindaria_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Clawdian_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Draugr_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/projectile/Elemental_Spear_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Elite_Draugr_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Hippocamtus_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Ignited_Berserker_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Kobolediator_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/Maledictus/Maledictus_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/Pet/Netherite_Ministrosity_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/NewNetherite_Monstrosity/Netherite_Monstrosity_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/Draugar/Royal_Draugr_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/IABossMonsters/Scylla/Scylla_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/projectile/Storm_Serpent_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Symbiocto_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/The_Prowler_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/InternalAnimationMonster/AcropolisMonsters/Urchinkin_Entity;FFFFF)V",
                    "setupAnim(Lcom/github/L_Ender/cataclysm/entity/effect/Wave_Entity;FFFFF)V"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/stream/Stream;forEach(Ljava/util/function/Consumer;)V"
            ),
            require = 1
    )
    private void bons$poseResetWalk(
            Stream stream,
            Consumer action,
            Operation<Void> original,
            @Share("bons$poseRoot") LocalRef<ModelPart> kept
    ) {
        // This target has no allow limit and matches any Stream.forEach in the matched setupAnim
        // code, so every such walk, not only the one over getAllParts, goes through
        // PoseReset.forEach; require 1 only demands at least one. kept holds whatever
        // PoseReset.allParts left in it during this setupAnim call, or null if nothing was set.
        PoseReset.forEach(stream, action, original, kept);
    }
}
