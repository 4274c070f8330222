// Stand-in for the targeted mod's GeometryTree: only the members this project calls or its mixins name.
package software.bernie.geckolib.loading.object;

import java.util.Map;

public record GeometryTree(Map<String, BoneStructure> topLevelBones) {
}
