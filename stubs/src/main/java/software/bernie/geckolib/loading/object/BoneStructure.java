// Stand-in for the targeted mod's BoneStructure: only the members this project calls or its mixins name.
package software.bernie.geckolib.loading.object;

import java.util.Map;
import software.bernie.geckolib.loading.json.raw.Bone;

public record BoneStructure(Bone self, Map<String, BoneStructure> children) {
}
