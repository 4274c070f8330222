/*
 * Covers two EMF behaviours. A resource-existence check answers a missing file under an empty pack
 * list without asking the resource manager. An NBT property is tested at most once per tick for
 * the same entity. The lookups helper clears EMFResourceCaching, scans both cem prefixes, asks for
 * a missing file and returns how many getResource calls reached the counting manager. The NBT test
 * sets EmfNbtTickMemo's test tick and level fields directly.
 */
package bons.furious.emf_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bons.furious.patch.emf_lean.EmfListedMisses;
import bons.furious.patch.emf_lean.EmfNbtTickMemo;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.Test;
import traben.entity_model_features.models.animation.math.methods.emf.NBTMethod;
import traben.entity_model_features.utils.EMFResourceCaching;
import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

class EmfLeanTest {
    /**
     * Resource manager that never finds anything and counts each getResource call in lookups.
     */
    static final class Manager implements ResourceManager {
        final List<PackResources> packs;
        int lookups;

        Manager(List<PackResources> packs) { this.packs = packs; }

        @Override public List<PackResources> listPacks() { return packs; }
        @Override public Optional<Resource> getResource(ResourceLocation id) { lookups++; return Optional.empty(); }
        @Override public List<Resource> getResourceStack(ResourceLocation id) { return List.of(); }
        @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    }

    private static int lookups(List<PackResources> packs, String file) {
        Manager manager = new Manager(packs);
        // Clearing first keeps a previous call's scan from answering this one.
        EMFResourceCaching.clearCache();
        EMFResourceCaching.scanPrefix(manager, "emf/cem");
        EMFResourceCaching.scanPrefix(manager, "optifine/cem");
        assertFalse(EMFResourceCaching.resourceExists(manager, ResourceLocation.fromNamespaceAndPath("minecraft", "emf/cem/" + file)));
        return manager.lookups;
    }

    @Test
    void listedMissNeedsNoLookup() {
        // With no packs the scans list nothing, and the miss is answered with zero lookups.
        assertEquals(0, lookups(List.of(), "x.jem"));
        // With one pack present the check falls through to exactly one getResource.
        assertEquals(1, lookups(List.of(new PathPackResources(Path.of("packs"))), "x.jem"));
        EmfListedMisses.enabled = false;
        try {
            // With EmfListedMisses off, even an empty pack list costs one lookup.
            assertEquals(1, lookups(List.of(), "x.jem"));
        } finally {
            EmfListedMisses.enabled = true;
        }
    }

    @Test
    void nbtTestedOncePerTick() {
        int[] tests = {0};
        // The property counts each testEntity call in tests[0] and always matches.
        NBTProperty property = new NBTProperty() {
            @Override
            public boolean testEntity(ETFEntityRenderState state, boolean update) { tests[0]++; return true; }
        };
        ETFEntityRenderState mob = new ETFEntityRenderState(UUID.randomUUID());
        // testLevel and testTick put the memo's level and tick under the test's control; the
        // finally block sets testLevel back to null.
        EmfNbtTickMemo.testLevel = new Object();
        try {
            EmfNbtTickMemo.testTick = 1;
            NBTMethod.nbtMethodStatic(property, mob);
            NBTMethod.nbtMethodStatic(property, mob);
            // Two calls in tick 1 test the property once.
            assertEquals(1, tests[0]);
            EmfNbtTickMemo.testTick = 2;
            NBTMethod.nbtMethodStatic(property, mob);
            // Moving to tick 2 tests it again, so the count reaches 2.
            assertEquals(2, tests[0]);
            EmfNbtTickMemo.enabled = false;
            NBTMethod.nbtMethodStatic(property, mob);
            NBTMethod.nbtMethodStatic(property, mob);
            // With the memo off, both calls test the property: 2 + 2 = 4.
            assertEquals(4, tests[0]);
        } finally {
            EmfNbtTickMemo.enabled = true;
            EmfNbtTickMemo.testLevel = null;
        }
    }
}
