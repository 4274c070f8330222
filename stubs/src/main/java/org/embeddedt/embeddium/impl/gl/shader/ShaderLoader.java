// Stand-in for the targeted mod's ShaderLoader: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.gl.shader;

import net.minecraft.resources.ResourceLocation;

public class ShaderLoader {
    public static String getShaderSource(ResourceLocation name) {
        return "// shader " + name + "\n";
    }
}
