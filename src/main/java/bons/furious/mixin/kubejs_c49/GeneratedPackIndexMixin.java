/*
 * Takes over listResources of the KubeJS file resource pack when GeneratedPackIndex.enabled is set
 * and the requested type equals this pack's type. The listing comes from a
 * GeneratedPackIndex.Index built from getGenerated(). The index is cached per pack instance in a
 * volatile field and rebuilt only when Index.of rejects the current generated map. With SHADOW
 * set, GeneratedPackIndex.shadow runs on the same map, index, namespace and prefix before the
 * visit. The original method is then cancelled, so only the index answers the visitor.
 */
package bons.furious.mixin.kubejs_c49;

import bons.furious.patch.kubejs_c49.GeneratedPackIndex;

import dev.latvian.mods.kubejs.script.data.GeneratedData;
import dev.latvian.mods.kubejs.script.data.KubeFileResourcePack;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Answers {@code listResources} of the generated resource pack from a cached
 * {@link GeneratedPackIndex} built over {@code KubeFileResourcePack#getGenerated()}.
 */
@Mixin(value = KubeFileResourcePack.class, remap = false)
public abstract class GeneratedPackIndexMixin {
    @Shadow @Final private PackType packType;

    @Unique
    private volatile GeneratedPackIndex.Index bons$kubejsC49Index;

    @Shadow
    public abstract Map<ResourceLocation, GeneratedData> getGenerated();

    @Inject(method = "listResources(Lnet/minecraft/server/packs/PackType;Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/server/packs/PackResources$ResourceOutput;)V",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$kubejsC49List(final PackType type, final String namespace, final String path,
                                           final PackResources.ResourceOutput visitor, final CallbackInfo ci) {
        // A different pack type, or the feature being off, falls through to the original listing.
        if (!GeneratedPackIndex.enabled || type != packType) {
            return;
        }

        // "textures" and "textures/" both become "textures/", and an empty path becomes "/".
        final String prefix = path.endsWith("/") ? path : (path + "/");
        final Map<ResourceLocation, GeneratedData> generated = getGenerated();

        // Rebuild the cached index only when it no longer belongs to the current generated map.
        GeneratedPackIndex.Index index = bons$kubejsC49Index;
        // Two threads may both find a stale index and rebuild it; volatile makes the assigned
        // index fully visible to other threads, and the last write wins.
        if (index == null || !index.of(generated)) {
            bons$kubejsC49Index = index = GeneratedPackIndex.build(generated);
        }

        if (GeneratedPackIndex.SHADOW) {
            GeneratedPackIndex.shadow(generated, index, namespace, prefix);
        }

        GeneratedPackIndex.visit(index, namespace, prefix, visitor);
        ci.cancel();
    }
}
