// Stand-in for the targeted mod's AnimationController: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animation.keyframe.BoneAnimationQueue;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController {
    protected final Map<String, BoneAnimationQueue> boneAnimationQueues = new HashMap<>();
    private double tickOffset;
    private double animationSpeed = 1;
    private State animationState = State.STOPPED;
    private AnimationProcessor.QueuedAnimation currentAnimation;
    private Object triggeredAnimation;

    public State getAnimationState() { return animationState; }
    public Object getTriggeredAnimation() { return triggeredAnimation; }
    public AnimationProcessor.QueuedAnimation getCurrentAnimation() { return currentAnimation; }
    public double getAnimationSpeed() { return animationSpeed; }

    public Map<String, BoneAnimationQueue> getBoneAnimationQueues() { return boneAnimationQueues; }

    /**
     * In this stub, process only rebuilds the per-bone queues and ignores the model, state,
     * snapshots, seek time and crash flag, unlike GeckoLib, which also updates the controller
     * state and fills the queues with keyframe points.
     */
    public void process(GeoModel<?> model, AnimationState state, Map<String, GeoBone> bones, Map<String, ?> snapshots, double seekTime, boolean crashWhenCantFindBone) {
        createInitialQueues(bones.values());
    }

    private void createInitialQueues(Collection<GeoBone> modelRendererList) {
        boneAnimationQueues.clear();
        for (GeoBone bone : modelRendererList) {
            boneAnimationQueues.put(bone.getName(), new BoneAnimationQueue(bone));
        }
    }

    public enum State {
        RUNNING, TRANSITIONING, PAUSED, STOPPED
    }
}
