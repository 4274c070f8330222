/*
 * Sends two reflective lookups inside the solar mod's GUI render handler through GogglesMemo while
 * its flag is on. Each wrapper passes the arguments plus the original operation, so GogglesMemo
 * can still perform the real lookup. With the flag off, each call runs exactly as written.
 */
package bons.furious.mixin.createsolar_c49;

import bons.furious.patch.createsolar_c49.GogglesMemo;

import com.hachirouwu.createsolar.ClientIntegration;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ClientIntegration.class, remap = false)
public abstract class ClientIntegrationGogglesMixin {

    /**
     * ordinal = 1 picks only the second Class.forName call in onRenderGui; the first one is left
     * alone.
     */
    @WrapOperation(method = "onRenderGui(Lnet/neoforged/neoforge/client/event/RenderGuiEvent$Post;)V", at = @At(value = "INVOKE", target = "Ljava/lang/Class;forName(Ljava/lang/String;)Ljava/lang/Class;", ordinal = 1), require = 1, allow = 1)
    private static Class<?> bons$createsolarC49ForName(String name, Operation<Class<?>> original) {
        return GogglesMemo.enabled ? GogglesMemo.forName(name, original) : original.call(name);
    }

    /**
     * With no ordinal, require = 1 and allow = 1 mean the handler must contain exactly one
     * matching getMethod call, or application fails.
     */
    @WrapOperation(method = "onRenderGui(Lnet/neoforged/neoforge/client/event/RenderGuiEvent$Post;)V", at = @At(value = "INVOKE", target = "Ljava/lang/Class;getMethod(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;"), require = 1, allow = 1)
    private static Method bons$createsolarC49GetMethod(Class<?> owner, String name, Class<?>[] params, Operation<Method> original) {
        return GogglesMemo.enabled ? GogglesMemo.getMethod(owner, name, params, original) : original.call(owner, name, params);
    }
}
