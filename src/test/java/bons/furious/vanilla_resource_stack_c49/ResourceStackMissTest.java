/*
 * Checks that MultiPackResourceManager answers a repeated lookup of a missing id without walking
 * the namespace's FallbackResourceManager again. This holds only when that namespace's stack has
 * no filter. walks() builds a counting namespace over one zip pack, installs it under ns and looks
 * the missing id up twice. It returns the walk count. ResourceStackMisses.enabled is cleared last
 * to show that both lookups then walk.
 */
package bons.furious.vanilla_resource_stack_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.vanilla_resource_stack_c49.ResourceStackMisses;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.resources.FallbackResourceManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import org.junit.jupiter.api.Test;

class ResourceStackMissTest {
    static final class Counting extends FallbackResourceManager {
        int walks;

        /**
         * Counts each walk of this namespace's stack before doing the walk.
         */
        @Override
        public List<Resource> getResourceStack(ResourceLocation id) {
            walks++;
            return super.getResourceStack(id);
        }
    }

    /** Looks a missing id up twice in a namespace of one zip pack; returns how often the namespace was walked. */
    @SuppressWarnings("unchecked")
    private static int walks(Predicate<ResourceLocation> filter) throws Exception {
        Counting namespace = new Counting();
        namespace.push(new FilePackResources(), filter);
        MultiPackResourceManager manager = new MultiPackResourceManager(List.of());
        // The manager was built from an empty pack list, so the namespace is placed straight into
        // its private namespacedManagers map.
        Field managers = MultiPackResourceManager.class.getDeclaredField("namespacedManagers");
        managers.setAccessible(true);
        ((Map<String, FallbackResourceManager>) managers.get(manager)).put("ns", namespace);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ns", "missing.json");
        assertTrue(manager.getResourceStack(id).isEmpty());
        assertTrue(manager.getResourceStack(id).isEmpty());
        return namespace.walks;
    }

    @Test
    void aMissInAnUnfilteredZipStackIsAnsweredWithoutAWalk() throws Exception {
        // Unfiltered, the first lookup walks and the second is answered without a walk, giving 1.
        assertEquals(1, walks(null));
        // a filtered entry makes the stack uncacheable
        assertEquals(2, walks(id -> true));
        ResourceStackMisses.enabled = false;
        try {
            // With the flag off, the unfiltered stack is walked for both lookups.
            assertEquals(2, walks(null));
        } finally {
            ResourceStackMisses.enabled = true;
        }
    }
}
