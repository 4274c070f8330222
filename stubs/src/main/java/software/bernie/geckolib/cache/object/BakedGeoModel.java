// Stand-in for the targeted mod's BakedGeoModel: only the members this project calls or its mixins name.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        return Optional.empty();
    }
}
