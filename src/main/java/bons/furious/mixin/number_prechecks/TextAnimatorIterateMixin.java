/*
 * Routes every Effect.create call in CommonProxy.iterateFormatted through
 * TextAnimatorParsePrecheck.create. With require = 0, loading continues when no such call is
 * found.
 */
package bons.furious.mixin.number_prechecks;

import bons.furious.patch.number_prechecks.TextAnimatorParsePrecheck;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import snownee.textanimator.effect.Effect;
import snownee.textanimator.util.CommonProxy;

@Mixin(value = CommonProxy.class, remap = false)
public abstract class TextAnimatorIterateMixin {

    @WrapOperation(method = "iterateFormatted", at = @At(value = "INVOKE", target = "Lsnownee/textanimator/effect/Effect;create([Ljava/lang/String;Z)Lsnownee/textanimator/effect/Effect;"), require = 0)
    private static Effect bons$quietTag(String[] split, boolean allowTypewriter, Operation<Effect> original) {
        // The split tag parts, the typewriter flag and the original operation are all passed on,
        // so the precheck can still call the unmodified create.
        return TextAnimatorParsePrecheck.create(split, allowTypewriter, original);
    }
}
