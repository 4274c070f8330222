// Stand-in for the targeted mod's AnimationState: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation;

public class AnimationState {
}
