package bons.furious.patch.geckolib;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import software.bernie.geckolib.animation.keyframe.BoneAnimationQueue;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Rebuilds an {@code AnimationController}'s bone animation queues reusing the queue objects of the
 * previous rebuild: a bone seen last time gets its old queue back, emptied, instead of a new
 * {@link BoneAnimationQueue}. The map ends as the plain rebuild leaves it: one queue per bone
 * name, a later bone with the same name replacing an earlier one.
 */
public final class BoneQueueReuse {

    /** Read on every rebuild; off, the controller makes a new queue per bone. */
    public static volatile boolean enabled = true;

    private BoneQueueReuse() {
    }

    /** One controller's queues of its last rebuild, per bone object. */
    public static final class Scratch {
        private IdentityHashMap<GeoBone, BoneAnimationQueue> last = new IdentityHashMap<>();
        private IdentityHashMap<GeoBone, BoneAnimationQueue> next = new IdentityHashMap<>();

        public Scratch() {
        }
    }

    public static void rebuild(Map<String, BoneAnimationQueue> queues, Collection<GeoBone> bones, Scratch scratch) {
        queues.clear();
        IdentityHashMap<GeoBone, BoneAnimationQueue> last = scratch.last, next = scratch.next;
        for (GeoBone bone : bones) {
            // A bone listed twice keeps the queue it got earlier in this rebuild.
            BoneAnimationQueue queue = next.get(bone);
            if (queue == null) {
                queue = last.remove(bone);
                if (queue != null) {
                    empty(queue);
                } else {
                    queue = new BoneAnimationQueue(bone);
                }
                next.put(bone, queue);
            }
            queues.put(bone.getName(), queue);
        }
        // Bones not seen in this rebuild are forgotten, so a reloaded model drops the old ones.
        last.clear();
        scratch.last = next;
        scratch.next = last;
    }

    /** Leaves the queue as a new one starts: every keyframe point queue empty. */
    private static void empty(BoneAnimationQueue queue) {
        queue.rotationXQueue().clear();
        queue.rotationYQueue().clear();
        queue.rotationZQueue().clear();
        queue.positionXQueue().clear();
        queue.positionYQueue().clear();
        queue.positionZQueue().clear();
        queue.scaleXQueue().clear();
        queue.scaleYQueue().clear();
        queue.scaleZQueue().clear();
    }
}
