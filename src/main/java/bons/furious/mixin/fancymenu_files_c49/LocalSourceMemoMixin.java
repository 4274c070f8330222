/*
 * Gives each LocalSourcePathResolver its own concurrent map. Every resolve call is routed through
 * LocalSourceMemo together with that map and the original method, so results can be kept per
 * resolver.
 */
package bons.furious.mixin.fancymenu_files_c49;

import bons.furious.patch.fancymenu_files_c49.LocalSourceMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.util.file.LocalSourcePathResolver;

import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LocalSourcePathResolver.class, remap = false)
public abstract class LocalSourceMemoMixin {

    /**
     * String-keyed, per-instance map that LocalSourceMemo receives on every resolve; being
     * concurrent, it can be shared by simultaneous resolve calls without outside locking.
     */
    @Unique
    private final ConcurrentHashMap<String, LocalSourceMemo.Kept> bons$fancymenuFilesC49Resolved =
            new ConcurrentHashMap<>();

    @WrapMethod(method = "resolve(Ljava/lang/String;)Lde/keksuccino/fancymenu/util/file/LocalSourcePathResolver$ResolvedPath;")
    private LocalSourcePathResolver.ResolvedPath bons$fancymenuFilesC49Resolve(
            String rawSourcePath, Operation<LocalSourcePathResolver.ResolvedPath> original) {
        return LocalSourceMemo.resolve(bons$fancymenuFilesC49Resolved, rawSourcePath, original);
    }
}
