// Stand-in for the targeted mod's BoneAnimationQueue: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation.keyframe;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Unlike GeckoLib, this stub declares no methods that add points to its nine queues.
 */
public record BoneAnimationQueue(GeoBone bone, AnimationPointQueue rotationXQueue, AnimationPointQueue rotationYQueue,
                                 AnimationPointQueue rotationZQueue, AnimationPointQueue positionXQueue,
                                 AnimationPointQueue positionYQueue, AnimationPointQueue positionZQueue,
                                 AnimationPointQueue scaleXQueue, AnimationPointQueue scaleYQueue, AnimationPointQueue scaleZQueue) {
    public BoneAnimationQueue(GeoBone bone) {
        this(bone, new AnimationPointQueue(), new AnimationPointQueue(), new AnimationPointQueue(), new AnimationPointQueue(),
                new AnimationPointQueue(), new AnimationPointQueue(), new AnimationPointQueue(), new AnimationPointQueue(),
                new AnimationPointQueue());
    }
}
