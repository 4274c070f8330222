/*
 * Covers two early exits. SEHelper.isAlly returns false for an owner whose soul-energy data has
 * empty ally and ally-type lists, without reading the target's UUID; with GoetyHandles.enabled
 * false, it reads the UUID once. HandlePossessedMobsEvent.possessedTick skips a mob whose
 * PossessedCapability is freshly constructed; with WitherHandles.enabled false, the tick body runs
 * and raises the ran counter.
 */
package bons.furious.capability_callers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bons.furious.patch.capability_callers.GoetyHandles;
import bons.furious.patch.capability_callers.WitherHandles;
import com.Polarice3.Goety.common.capabilities.soulenergy.ISoulEnergy;
import com.Polarice3.Goety.utils.SEHelper;
import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;
import com.alexander.witherreincarnated.events.HandlePossessedMobsEvent;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;

class CapabilityCallersTest {
    @Test
    void ownerWithoutAlliesIsAnsweredAtOnce() {
        // Both ally lists are empty, so no target can be an ally.
        ISoulEnergy noAllies = new ISoulEnergy() {
            @Override
            public List<UUID> allyList() { return Collections.emptyList(); }

            @Override
            public List<EntityType<?>> allyTypeList() { return Collections.emptyList(); }
        };
        Player owner = new Player() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getData(AttachmentType<T> type) { return (T) noAllies; }
        };
        int[] looks = {0};
        LivingEntity target = new LivingEntity() {
            @Override
            public UUID getUUID() { looks[0]++; return new UUID(0, 1); }
        };
        assertFalse(SEHelper.isAlly(owner, target));
        assertEquals(0, looks[0]);
        GoetyHandles.enabled = false;
        try {
            assertFalse(SEHelper.isAlly(owner, target));
            assertEquals(1, looks[0]);
        } finally {
            GoetyHandles.enabled = true;
        }
    }

    @Test
    void restingPossessionSkipsTheTick() {
        PossessedCapability data = new PossessedCapability();
        Mob mob = new Mob() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) { return (T) data; }
        };
        // The counter is a shared static, so it is reset before counting.
        HandlePossessedMobsEvent.ran = 0;
        HandlePossessedMobsEvent.possessedTick(new EntityTickEvent.Pre(mob));
        assertEquals(0, HandlePossessedMobsEvent.ran);
        WitherHandles.enabled = false;
        try {
            HandlePossessedMobsEvent.possessedTick(new EntityTickEvent.Pre(mob));
            assertEquals(1, HandlePossessedMobsEvent.ran);
        } finally {
            WitherHandles.enabled = true;
        }
    }
}
