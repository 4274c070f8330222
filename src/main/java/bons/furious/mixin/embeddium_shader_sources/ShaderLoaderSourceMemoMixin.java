/*
 * Routes each lookup of a shader's source text by resource name through ShaderSources, handing it
 * both the name and the wrapped loader call so that helper decides whether and when the loader
 * itself runs.
 */
package bons.furious.mixin.embeddium_shader_sources;

import bons.furious.patch.embeddium_shader_sources.ShaderSources;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.resources.ResourceLocation;

import org.embeddedt.embeddium.impl.gl.shader.ShaderLoader;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ShaderLoader.class, remap = false)
public abstract class ShaderLoaderSourceMemoMixin {

    /**
     * @reason Serve shader sources through {@link ShaderSources}
     */
    @WrapMethod(method = "getShaderSource(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;")
    private static String bons$keptSource(final ResourceLocation name, final Operation<String> original) {
        // The original operation is passed along uncalled, so calling it, skipping it or caching
        // its result is left entirely to ShaderSources.
        return ShaderSources.source(name, original);
    }
}
