// Stand-in for the targeted mod's BakedModelFactory: only the members this project calls or its mixins name.
package software.bernie.geckolib.loading.object;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public interface BakedModelFactory {
    BakedGeoModel constructGeoModel(GeometryTree geometryTree);

    final class Builtin implements BakedModelFactory {
        @Override
        public BakedGeoModel constructGeoModel(GeometryTree geometryTree) {
            List<GeoBone> bones = new ObjectArrayList<>();
            for (BoneStructure structure : geometryTree.topLevelBones().values()) {
                bones.add(constructBone(structure, null));
            }
            return new BakedGeoModel(bones);
        }

        /**
         * Bones built here carry only a name and children, with no cubes, pivot or rotation,
         * unlike GeckoLib's builtin factory.
         */
        private GeoBone constructBone(BoneStructure structure, GeoBone parent) {
            GeoBone bone = new GeoBone(parent, structure.self().name());
            for (BoneStructure child : structure.children().values()) {
                bone.getChildBones().add(constructBone(child, bone));
            }
            return bone;
        }
    }
}
