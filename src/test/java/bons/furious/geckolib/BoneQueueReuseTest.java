/*
 * Checks that AnimationController.process keeps the same BoneAnimationQueue objects across calls
 * while BoneQueueReuse is enabled, emptying them instead of replacing them. After a first pass the
 * queue map is copied and one head queue is given an entry. A second pass must return the same two
 * queues with that entry gone. With the flag off, a third pass yields a new head queue.
 */
package bons.furious.geckolib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.geckolib.BoneQueueReuse;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.keyframe.BoneAnimationQueue;
import software.bernie.geckolib.cache.object.GeoBone;

class BoneQueueReuseTest {
    @Test
    void aRebuildReusesTheQueuesEmptied() {
        // A LinkedHashMap keeps body before head when the bones are iterated.
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        bones.put("body", new GeoBone(null, "body"));
        bones.put("head", new GeoBone(null, "head"));
        AnimationController controller = new AnimationController();
        controller.process(null, null, bones, Map.of(), 0, false);
        // Copied because the controller's map may be refilled by the next pass; the copy keeps the
        // first queue objects for the identity checks.
        Map<String, BoneAnimationQueue> first = new HashMap<>(controller.getBoneAnimationQueues());
        // Gives head's rotation X queue one entry, so the next pass has something to clear.
        first.get("head").rotationXQueue().add(null);

        controller.process(null, null, bones, Map.of(), 1, false);
        Map<String, BoneAnimationQueue> second = controller.getBoneAnimationQueues();
        assertEquals(Set.of("body", "head"), second.keySet());
        assertSame(first.get("body"), second.get("body"));
        assertSame(first.get("head"), second.get("head"));
        // Same object as before, now empty, so the reused queue was cleared rather than kept as it
        // was.
        assertTrue(second.get("head").rotationXQueue().isEmpty());

        BoneQueueReuse.enabled = false;
        try {
            controller.process(null, null, bones, Map.of(), 2, false);
        } finally {
            BoneQueueReuse.enabled = true;
        }
        // Checked after the flag is restored; the pass that ran with it off replaced the head
        // queue.
        assertNotSame(first.get("head"), controller.getBoneAnimationQueues().get("head"));
    }
}
