package bons.furious.mixin.l2complements_coo49;

import bons.furious.patch.l2complements_coo49.AttackChecks;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reach the predicate list of the entity feature.
 */
@Mixin(targets = "dev.xkmc.l2complements.content.feature.EntityFeature", remap = false)
public interface EntityFeatureListAccess extends AttackChecks.FeatureList {

    /**
     * The raw predicate list.
     */
    @Override
    @Accessor("list")
    ArrayList<?> bons$l2complements_coo49Predicates();
}
