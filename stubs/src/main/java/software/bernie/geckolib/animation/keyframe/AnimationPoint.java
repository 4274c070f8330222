// Stand-in for the targeted mod's AnimationPoint: only named as the element type of AnimationPointQueue.
package software.bernie.geckolib.animation.keyframe;

public record AnimationPoint() {
}
