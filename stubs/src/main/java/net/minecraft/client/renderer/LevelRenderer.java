// Stand-in for Minecraft's LevelRenderer: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

import net.irisshaders.batchedentityrendering.impl.RenderBuffersExt;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;

/**
 * addParticle does nothing, addParticleInternal returns null and calculateParticleLevel gives ALL,
 * unlike Minecraft, which spawns particles per the particle setting.
 */
public class LevelRenderer {
    private RenderBuffers renderBuffers;

    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}

    public void addParticle(ParticleOptions options, boolean force, boolean decreased, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}

    private Particle addParticleInternal(ParticleOptions options, boolean force, boolean decreased, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) { return null; }

    private ParticleStatus calculateParticleLevel(boolean decreased) { return ParticleStatus.ALL; }

    // The handlers Iris's MixinLevelRenderer merges here, which MixinSquared's @TargetHandler selects.

    private void handler$zzb000$batchedentityrendering$beginLevelRender() {
        ((RenderBuffersExt) renderBuffers).beginLevelRendering();
    }

    private void handler$zzb000$batchedentityrendering$endLevelRender() {
        ((RenderBuffersExt) renderBuffers).endLevelRendering();
    }
}
