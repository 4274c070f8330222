// Stand-in for the targeted mod's AnimatableManager: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager<T> {
    private final Map<String, AnimationController> controllers = new LinkedHashMap<>();
    private boolean firstTick = true;

    public Map<String, AnimationController> getAnimationControllers() { return controllers; }
    public boolean isFirstTick() { return firstTick; }
}
