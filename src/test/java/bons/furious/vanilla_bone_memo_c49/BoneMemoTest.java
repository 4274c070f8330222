/*
 * Checks that HierarchicalModel.getAnyDescendantWithName remembers a part it found, so repeating a
 * name lookup skips the tree walk. It must still return a new part that has replaced the old one
 * under the same name. The root's child map counts containsKey calls, which tells a walk from a
 * memo hit. BoneMemo.enabled is cleared at the end to show that every lookup then walks.
 */
package bons.furious.vanilla_bone_memo_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.vanilla_bone_memo_c49.BoneMemo;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class BoneMemoTest {
    /** The root's children; the tree walk asks them for each name (hasChild), the memo never does. */
    static final class Asked extends HashMap<String, ModelPart> {
        int asked;

        @Override
        public boolean containsKey(Object key) {
            asked++;
            return super.containsKey(key);
        }
    }

    @Test
    void aRepeatedLookupSkipsTheTreeWalk() {
        // Marks this thread as the render thread before any model code runs.
        RenderSystem.initRenderThread();
        ModelPart head = new ModelPart(new HashMap<>());
        Map<String, ModelPart> bodyChildren = new HashMap<>(Map.of("head", head));
        Asked rootChildren = new Asked();
        rootChildren.put("body", new ModelPart(bodyChildren));
        ModelPart root = new ModelPart(rootChildren);
        HierarchicalModel<Entity> model = new HierarchicalModel<>() {
            @Override
            public ModelPart root() { return root; }
        };

        assertSame(head, model.getAnyDescendantWithName("head").orElseThrow());
        // Snapshot taken after the first lookup, which walks; the repeat must leave the count
        // unchanged.
        int walks = rootChildren.asked;
        assertSame(head, model.getAnyDescendantWithName("head").orElseThrow());
        assertEquals(walks, rootChildren.asked);

        ModelPart newHead = new ModelPart(new HashMap<>());
        // Swapping the head under body makes the remembered part stale. The next lookup must
        // return newHead, and the count shows it walked once more to find it.
        bodyChildren.put("head", newHead);
        assertSame(newHead, model.getAnyDescendantWithName("head").orElseThrow());
        assertEquals(walks + 1, rootChildren.asked);

        BoneMemo.enabled = false;
        try {
            assertSame(newHead, model.getAnyDescendantWithName("head").orElseThrow());
            // With the memo disabled, the lookup walks again even though nothing changed.
            assertEquals(walks + 2, rootChildren.asked);
        } finally {
            BoneMemo.enabled = true;
        }
    }
}
