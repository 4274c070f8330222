package bons.furious.mixin.vanilla_bone_memo_c49;

import bons.furious.patch.vanilla_bone_memo_c49.BoneMemo;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@code ModelPart}'s children map to the bone memo through a read-only accessor.
 */
@Mixin(value = ModelPart.class, remap = false)
public interface ModelPartChildrenMemoMixin extends BoneMemo.Children {

    /**
     * This returns ModelPart's own children field, not a copy, so the memo sees later changes to
     * it.
     */
    @Override
    @Accessor("children")
    Map<String, ModelPart> bons$vanilla_bone_memo_c49Children();

}
