package bons.furious.mixin.pehkui_c49;

import bons.furious.patch.pehkui_c49.ModifierTypeMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import virtuoel.pehkui.api.TypedScaleModifier;

/**
 * Memoizes the supplier read in {@link TypedScaleModifier#getType()} per
 * modifier instance. The first non-null answer is kept if
 * {@link ModifierTypeMemo#keepable} accepts the supplier; otherwise the
 * instance is marked {@link ModifierTypeMemo#NEVER} and always calls through.
 *
 * <p>Breaks only if Pehkui moves the provider read out of {@code getType()}.
 */
@Mixin(value = TypedScaleModifier.class, remap = false)
public abstract class TypedModifierMemoMixin {

    /** The kept type, or {@link ModifierTypeMemo#NEVER} once the supplier is not keepable. */
    @Unique
    private volatile Object bons$pehkuiC49Type;

    @WrapOperation(
        method = "getType()Lvirtuoel/pehkui/api/ScaleType;",
        at = @At(value = "INVOKE", target = "Ljava/util/function/Supplier;get()Ljava/lang/Object;"),
        require = 1, allow = 1)
    private Object bons$pehkuiC49Type(Supplier<?> supplier, Operation<Object> original) {
        final Object kept = bons$pehkuiC49Type;
        // The memo is only read while enabled. When disabled, every call goes to the supplier and
        // nothing new is kept.
        if (kept != null && ModifierTypeMemo.enabled) {
            // NEVER marks an instance whose supplier keepable rejected. Those instances always ask
            // the supplier.
            if (kept == ModifierTypeMemo.NEVER) {
                return original.call(supplier);
            }
            // In shadow mode the supplier is still asked, and its fresh answer is passed to shadow
            // next to the kept one. The kept value is still returned.
            if (ModifierTypeMemo.SHADOW) {
                ModifierTypeMemo.shadow(kept, original.call(supplier));
            }
            return kept;
        }
        final Object answer = original.call(supplier);
        // Null answers are never kept, so the next call asks the supplier again.
        if (answer != null && ModifierTypeMemo.enabled) {
            bons$pehkuiC49Type = ModifierTypeMemo.keepable(supplier) ? answer : ModifierTypeMemo.NEVER;
        }
        return answer;
    }
}
