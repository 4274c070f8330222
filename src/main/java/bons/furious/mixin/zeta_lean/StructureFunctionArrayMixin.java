/*
 * Routes the set iteration in StructureBlockReplacementHandler.getResultingBlockState through
 * StructureFunctions.iterator. It also calls StructureFunctions.bump after every addReplacement,
 * so StructureFunctions learns whenever the function set may have changed.
 */
package bons.furious.mixin.zeta_lean;

import bons.furious.patch.zeta_lean.StructureFunctions;

import java.util.Iterator;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.violetmoon.zeta.util.handler.StructureBlockReplacementHandler;

@Mixin(value = StructureBlockReplacementHandler.class, remap = false)
public abstract class StructureFunctionArrayMixin {

    /**
     * A Redirect without an ordinal replaces every Set.iterator call inside
     * getResultingBlockState, not only the first.
     */
    @Redirect(method = "getResultingBlockState", at = @At(value = "INVOKE", target = "Ljava/util/Set;iterator()Ljava/util/Iterator;"))
    private static Iterator<?> bons$functionArray(Set<?> functions) {
        return StructureFunctions.iterator(functions);
    }

    /**
     * TAIL placement means bump runs after the new function has been added, not before.
     */
    @Inject(method = "addReplacement", at = @At("TAIL"))
    private static void bons$functionsChanged(StructureBlockReplacementHandler.StructureFunction func, CallbackInfo ci) {
        StructureFunctions.bump();
    }
}
