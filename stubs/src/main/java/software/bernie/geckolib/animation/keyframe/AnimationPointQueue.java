// Stand-in for the targeted mod's AnimationPointQueue: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation.keyframe;

import java.util.LinkedList;

public class AnimationPointQueue extends LinkedList<AnimationPoint> {
}
