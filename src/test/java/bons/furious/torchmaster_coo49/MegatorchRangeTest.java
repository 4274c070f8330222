/*
 * Verifies that a megatorch blocks a listed entity type only inside its range. While
 * TorchmasterMegatorchRange.enabled is set, it also consults the filter registry's block list only
 * for positions in range. The test registers a fresh entity type and adds its key to the
 * registry's private entities set by reflection. It sets the platform value to 64 and builds the
 * torch at the origin. Clearing the flag gives the same yes and no answers, but every call then
 * reads the block list.
 */
package bons.furious.torchmaster_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.torchmaster_coo49.TorchmasterMegatorchRange;
import java.lang.reflect.Field;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.xalcon.torchmaster.Torchmaster;
import net.xalcon.torchmaster.logic.entityblocking.megatorch.MegatorchEntityBlockingLight;
import net.xalcon.torchmaster.platform.Services;
import org.junit.jupiter.api.Test;

class MegatorchRangeTest {
    @Test
    void aListedMobIsBlockedOnlyInRange() throws Exception {
        EntityType<?> zombie = new EntityType<>();
        // Registering gives the type a key, which EntityType.getKey needs before the type can go
        // on the block list.
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("entity_type")), ResourceLocation.fromNamespaceAndPath("bons_test", "megatorch_zombie")), zombie);
        Field entities = Torchmaster.EntityFilterRegistry.class.getDeclaredField("entities");
        entities.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<ResourceLocation> blocked = (Set<ResourceLocation>) entities.get(Torchmaster.MegaTorchFilterRegistry);
        blocked.add(EntityType.getKey(zombie));
        // The nested lambdas supply a platform whose value the torch uses as its range: 64 here.
        Services.PLATFORM = () -> () -> 64;
        MegatorchEntityBlockingLight torch = new MegatorchEntityBlockingLight(BlockPos.ZERO);
        int lookups = Torchmaster.MegaTorchFilterRegistry.lookups;
        // (60, 0, -60) is blocked although its straight-line distance from the origin is about 85,
        // so range is judged per axis. (70, 0, 0) is out on x alone.
        assertTrue(torch.shouldBlockEntityType(zombie, null, new Vec3(60, 0, -60), null));
        assertFalse(torch.shouldBlockEntityType(zombie, null, new Vec3(70, 0, 0), null));
        assertEquals(lookups + 1, Torchmaster.MegaTorchFilterRegistry.lookups); // the block list only in range
        TorchmasterMegatorchRange.enabled = false;
        try {
            assertTrue(torch.shouldBlockEntityType(zombie, null, new Vec3(60, 0, -60), null));
            assertFalse(torch.shouldBlockEntityType(zombie, null, new Vec3(70, 0, 0), null));
            // With the flag off, both calls read the list, so the count climbs by two more, to
            // lookups + 3.
            assertEquals(lookups + 3, Torchmaster.MegaTorchFilterRegistry.lookups);
        } finally {
            TorchmasterMegatorchRange.enabled = true;
        }
    }
}
