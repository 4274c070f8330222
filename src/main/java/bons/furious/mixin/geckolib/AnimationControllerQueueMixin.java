/*
 * Rebuilds an animation controller's map of per-bone queues, either through BoneQueueReuse with a
 * scratch object kept on the controller, or by clearing the map and creating one fresh queue for
 * each bone.
 */
package bons.furious.mixin.geckolib;

import bons.furious.patch.geckolib.BoneQueueReuse;

import java.util.Collection;
import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.keyframe.BoneAnimationQueue;
import software.bernie.geckolib.cache.object.GeoBone;

@Mixin(value = AnimationController.class, remap = false)
public abstract class AnimationControllerQueueMixin {

    @Shadow @Final protected Map<String, BoneAnimationQueue> boneAnimationQueues;

    // Lazily allocated on first reuse.
    @Unique private BoneQueueReuse.Scratch bons$queueScratch;

    /**
     * @reason Rebuild the queues through {@link BoneQueueReuse} when it is enabled
     */
    @Overwrite
    private void createInitialQueues(final Collection<GeoBone> modelRendererList) {
        // The flag is read on every call, so changing it takes effect at the next rebuild.
        if (BoneQueueReuse.enabled) {
            BoneQueueReuse.Scratch scratch = this.bons$queueScratch;
            if (scratch == null) {
                // Created on first use and then kept, so later rebuilds on this controller receive
                // the same scratch object.
                scratch = this.bons$queueScratch = new BoneQueueReuse.Scratch();
            }
            BoneQueueReuse.rebuild(this.boneAnimationQueues, modelRendererList, scratch);
        } else {
            this.boneAnimationQueues.clear();
            // Queues are keyed by bone name: a later bone with the same name replaces the earlier
            // queue, and an empty list leaves the map empty.
            for (final GeoBone modelRenderer : modelRendererList) {
                this.boneAnimationQueues.put(modelRenderer.getName(), new BoneAnimationQueue(modelRenderer));
            }
        }
    }
}
