// Stand-in for the targeted mod's Bone: only the members this project calls or its mixins name.
package software.bernie.geckolib.loading.json.raw;

public record Bone(String name) {
}
