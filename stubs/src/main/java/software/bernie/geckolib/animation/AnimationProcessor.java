// Stand-in for the targeted mod's AnimationProcessor: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T> {
    public boolean reloadAnimations;
    private final List<GeoBone> bones = new ArrayList<>();

    public Collection<GeoBone> getRegisteredBones() {
        return bones;
    }

    public void setActiveModel(BakedGeoModel model) {
    }

    public record QueuedAnimation(Animation animation) {
    }
}
