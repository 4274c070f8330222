package bons.furious.mixin.vanilla_zero_term;

import bons.furious.patch.vanilla_zero_term.ZeroTerms;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the zero-term fast path to vanilla's {@code DensityFunctions.Ap2}. Every behavior decision
 * lives in {@link ZeroTerms}; this class is the thin mixin shell.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Ap2", remap = false)
public abstract class Ap2ZeroTermMixin {

    /** Lazy plan byte: 0 undetermined, 1 no fast path, 2/3 the two operand orders. */
    @Unique
    private byte bons$zt;

    @Shadow @Final private DensityFunction argument1;
    @Shadow @Final private DensityFunction argument2;

    @Unique
    private byte bons$ztPlan() {
        // The plan is fetched once per instance and cached in the field. If ZeroTerms.plan
        // returned 0, the field would stay undetermined and the plan would be recomputed on the
        // next batch.
        byte plan = this.bons$zt;
        if (plan == 0) {
            plan = ZeroTerms.plan(this, this.argument1, this.argument2);
            this.bons$zt = plan;
        }
        return plan;
    }

    /** Replaces the batch fill with {@link ZeroTerms#fill} when the plan allows it. */
    @Inject(method = "fillArray", at = @At("HEAD"), cancellable = true)
    private void bons$ztFill(double[] arr, DensityFunction.ContextProvider cp, CallbackInfo ci) {
        // A cached plan of 1 returns before positioning is consulted. The plan itself is only
        // computed for providers that positioning accepts.
        if (!ZeroTerms.ACTIVE || this.bons$zt == 1 || !ZeroTerms.positioning(cp)) return;
        byte plan = this.bons$ztPlan();
        // Plan 3 swaps the operands and passes true. Any plan other than 2 or 3 leaves vanilla's
        // fill to run.
        if (plan == 2) {
            ZeroTerms.fill(arr, cp, this.argument1, this.argument2, false);
            ci.cancel();
        } else if (plan == 3) {
            ZeroTerms.fill(arr, cp, this.argument2, this.argument1, true);
            ci.cancel();
        }
    }

    /** Checks the filled batch through {@link ZeroTerms#verify} when verification is on. */
    @Inject(method = "fillArray", at = @At("RETURN"))
    private void bons$ztVerify(double[] arr, DensityFunction.ContextProvider cp, CallbackInfo ci) {
        if (!ZeroTerms.VERIFY || this.bons$zt == 1 || !ZeroTerms.positioning(cp)) return;
        byte plan = this.bons$ztPlan();
        if (plan == 2) ZeroTerms.verify(arr, cp, this.argument1, this.argument2, false);
        else if (plan == 3) ZeroTerms.verify(arr, cp, this.argument2, this.argument1, true);
    }
}
