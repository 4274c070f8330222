/*
 * Checks that BakedGeoModel.getBone answers from a name index kept on the model in a field named
 * bons$boneMemo. bake builds a two-bone model with head nested under body. The test looks up head
 * and finds it in the index. It then adds a tail bone under body after the index exists and finds
 * tail through both getBone and the index. With GeckoBoneMemo off, it checks that a lookup leaves
 * the field null.
 */
package bons.furious.geckolib_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.geckolib_lean.GeckoBoneMemo;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.BoneStructure;
import software.bernie.geckolib.loading.object.GeometryTree;

class GeckoBoneMemoTest {
    static BakedGeoModel bake() {
        BoneStructure head = new BoneStructure(new Bone("head"), Map.of());
        BoneStructure body = new BoneStructure(new Bone("body"), Map.of("head", head));
        // Only body is a top-level bone; head is reachable only as its child.
        return new BakedModelFactory.Builtin().constructGeoModel(new GeometryTree(Map.of("body", body)));
    }

    /** The index the model keeps, null before any lookup that builds one. */
    static Map<String, GeoBone> index(BakedGeoModel model) throws ReflectiveOperationException {
        // Read by reflection, so the test sees the raw field, including its null state.
        Field f = BakedGeoModel.class.getDeclaredField("bons$boneMemo");
        f.setAccessible(true);
        GeckoBoneMemo.Memo memo = (GeckoBoneMemo.Memo) f.get(model);
        // A null memo means no lookup has built the index yet.
        return memo == null ? null : memo.bones();
    }

    @Test
    void boneLookupsComeFromTheIndex() throws ReflectiveOperationException {
        BakedGeoModel model = bake();
        GeoBone head = model.getBone("head").orElseThrow();
        assertEquals("head", head.getName());
        // The same object as the lookup returned, so the index holds the nested head bone.
        assertSame(head, index(model).get("head"));

        GeoBone body = model.getBone("body").orElseThrow();
        // tail is attached after the index was built, so finding it shows that a miss is searched
        // for rather than answered empty.
        GeoBone tail = new GeoBone(body, "tail");
        body.getChildBones().add(tail);
        assertSame(tail, model.getBone("tail").orElseThrow());
        // The miss also adds tail to the index.
        assertSame(tail, index(model).get("tail"));

        GeckoBoneMemo.enabled = false;
        try {
            BakedGeoModel walked = bake();
            assertEquals("head", walked.getBone("head").orElseThrow().getName());
            // With the flag off, the lookup still finds head but never creates the memo.
            assertNull(index(walked));
        } finally {
            GeckoBoneMemo.enabled = true;
        }
    }
}
