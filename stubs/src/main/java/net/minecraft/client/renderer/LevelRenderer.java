// Stand-in for Minecraft's LevelRenderer: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

import net.irisshaders.batchedentityrendering.impl.RenderBuffersExt;

public class LevelRenderer {
    private RenderBuffers renderBuffers;

    // The handlers Iris's MixinLevelRenderer merges here, which MixinSquared's @TargetHandler selects.

    private void handler$zzb000$batchedentityrendering$beginLevelRender() {
        ((RenderBuffersExt) renderBuffers).beginLevelRendering();
    }

    private void handler$zzb000$batchedentityrendering$endLevelRender() {
        ((RenderBuffersExt) renderBuffers).endLevelRendering();
    }
}
