package bons.furious.sophisticatedbackpacks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.sophisticatedbackpacks_coo49.SbEntityData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.p3pp3rf1y.sophisticatedbackpacks.common.EntityBackpackAdditionHandler;
import org.junit.jupiter.api.Test;

class LivingTickTest {
    @Test
    void aMobWithoutBackpackDataGetsNoCompound() {
        CompoundTag data = new CompoundTag();
        Monster mob = new Monster() {
            @Override
            public CompoundTag getPersistentData() { return data; }
        };
        int checks = EntityBackpackAdditionHandler.checks;
        EntityBackpackAdditionHandler.onLivingUpdate(new EntityTickEvent.Post(mob));
        EntityBackpackAdditionHandler.removeBackpackUuid(mob, null);
        assertTrue(data.isEmpty());
        assertEquals(checks, EntityBackpackAdditionHandler.checks); // the handler's compound-building checks are skipped
        SbEntityData.enabled = false;
        try {
            EntityBackpackAdditionHandler.onLivingUpdate(new EntityTickEvent.Post(mob));
            assertEquals(checks + 2, EntityBackpackAdditionHandler.checks);
        } finally {
            SbEntityData.enabled = true;
        }
    }
}
