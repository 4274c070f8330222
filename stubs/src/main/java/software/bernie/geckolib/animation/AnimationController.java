// Stand-in for the targeted mod's AnimationController: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animation.keyframe.BoneAnimationQueue;
import software.bernie.geckolib.cache.object.GeoBone;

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

    private void createInitialQueues(Collection<GeoBone> modelRendererList) {
    }

    public enum State {
        RUNNING, TRANSITIONING, PAUSED, STOPPED
    }
}
