// Stand-in for the targeted mod's Animation: only the members this project calls or its mixins name.
package software.bernie.geckolib.animation;

public record Animation(double length, Keyframes keyFrames) {
    public record Keyframes(Object[] sounds, Object[] particles, Object[] customInstructions) {
    }
}
