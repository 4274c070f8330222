/*
 * Adds a per-instance counter to AttributeInstance that rises whenever setDirty reads its onDirty
 * field. LsAttributeVersionDuck exposes that counter together with the shadowed dirty flag.
 * Comparing a saved count with the current one shows whether setDirty ran in between, and the flag
 * shows whether a recalculation is still pending.
 */
package bons.furious.mixin.legendaryspellbooks_coo49;

import bons.furious.patch.legendaryspellbooks_coo49.LsAttributeVersionDuck;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.function.Consumer;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Give each attribute instance a version that moves every time it is marked dirty.
 */
@Mixin(value = AttributeInstance.class, remap = false)
public abstract class LsAttributeVersionMixin implements LsAttributeVersionDuck {

    /**
     * Shadowed only so the recalculation flag can be returned through the duck interface.
     */
    @Shadow
    private boolean dirty;

    /**
     * Starts at 0 for each instance and wraps to a negative value past Integer.MAX_VALUE. Equality
     * checks against a saved count still hold after the wrap, but ordering checks do not.
     */
    @Unique
    private int bons$legendaryspellbooksCoo49Version;

    /**
     * Count the dirty edge off the onDirty read in setDirty.
     */
    @ModifyExpressionValue(method = "setDirty()V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;onDirty:Ljava/util/function/Consumer;"),
            require = 1, allow = 1)
    private Consumer<AttributeInstance> bons$legendaryspellbooksCoo49Dirtied(Consumer<AttributeInstance> onDirty) {
        // Bumped once each time setDirty reaches the onDirty read, whether or not the instance was
        // already dirty.
        bons$legendaryspellbooksCoo49Version++;
        // The field value passes through unchanged, so the stock callback still runs as before.
        return onDirty;
    }

    /**
     * The count.
     */
    @Override
    public int bons$legendaryspellbooksCoo49Version() {
        return bons$legendaryspellbooksCoo49Version;
    }

    /**
     * The pending-recalc flag.
     */
    @Override
    public boolean bons$legendaryspellbooksCoo49Dirty() {
        return dirty;
    }
}
