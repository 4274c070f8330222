/*
 * Checks that ShaderLoader.getShaderSource returns the very same String for a repeated id while
 * ShaderSources.enabled is true. With the flag off, repeated reads still give equal text but as
 * distinct instances, so identity rather than equality shows the text was kept in memory.
 */
package bons.furious.embeddium_shader_sources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.embeddium_shader_sources.ShaderSources;
import net.minecraft.resources.ResourceLocation;
import org.embeddedt.embeddium.impl.gl.shader.ShaderLoader;
import org.junit.jupiter.api.Test;

class ShaderSourcesTest {
    @Test
    void secondReadComesFromMemory() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque.vsh");
        String first = ShaderLoader.getShaderSource(id);
        // The stand-in builds a new text on every read, so the same instance means one read.
        assertSame(first, ShaderLoader.getShaderSource(id));
        ShaderSources.enabled = false;
        try {
            String again = ShaderLoader.getShaderSource(id);
            assertEquals(first, again);
            // The two fresh reads are compared with each other, because first may be the kept
            // instance.
            assertNotSame(again, ShaderLoader.getShaderSource(id));
        } finally {
            ShaderSources.enabled = true;
        }
    }
}
