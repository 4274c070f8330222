/*
 * Caches bone lookups by name on each HierarchicalModel. getAnyDescendantWithName is wrapped
 * whole, so every call goes to BoneMemo.lookup with the model, the name and the original search.
 * The per-model map that lookup uses is reached through the Holder method.
 */
package bons.furious.mixin.vanilla_bone_memo_c49;

import bons.furious.patch.vanilla_bone_memo_c49.BoneMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Implements {@link BoneMemo.Holder} on {@code HierarchicalModel} and wraps
 * {@code getAnyDescendantWithName} with a per-instance memo. The memo is created lazily on first
 * use.
 */
@Mixin(value = HierarchicalModel.class, remap = false, priority = 1002)
public abstract class BoneMemoMixin implements BoneMemo.Holder {

    @Unique private Map<String, BoneMemo.Entry> bons$vanilla_bone_memo_c49Bones;

    @Override
    public Map<String, BoneMemo.Entry> bons$vanilla_bone_memo_c49Memo() {
        Map<String, BoneMemo.Entry> m = this.bons$vanilla_bone_memo_c49Bones;
        // Built on first request rather than at construction, so a model that is never searched
        // carries no map, and later calls get the same instance.
        if (m == null) this.bons$vanilla_bone_memo_c49Bones = m = BoneMemo.newMemo();
        return m;
    }

    @WrapMethod(method = "getAnyDescendantWithName(Ljava/lang/String;)Ljava/util/Optional;")
    private Optional<ModelPart> bons$rememberedBone(String name, Operation<Optional<ModelPart>> original) {
        return BoneMemo.lookup((HierarchicalModel<?>) (Object) this, name, original);
    }

}
