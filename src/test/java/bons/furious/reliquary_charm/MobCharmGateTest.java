package bons.furious.reliquary_charm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.reliquary_charm.ReliquaryCharmGate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;
import reliquary.item.MobCharmDefinition;
import reliquary.item.MobCharmItem;
import reliquary.item.MobCharmRegistry;

class MobCharmGateTest {
    private static final Level SERVER = new Level() {};
    private int handled;

    private static EntityType<Mob> type(String path) {
        EntityType<Mob> type = new EntityType<>();
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceKey.create(
                ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("entity_type")),
                ResourceLocation.fromNamespaceAndPath("f17_reliquary", path)), type);
        return type;
    }

    /** One charm tick of a server-side mob of that type; counts the ticks that reached the handler's body. */
    private void tick(EntityType<Mob> type) {
        new MobCharmItem().onLivingUpdate(new EntityTickEvent.Pre(new Mob() {
            @Override
            public EntityType<?> getType() { return type; }

            @Override
            public Level level() { return SERVER; }

            @Override
            public LivingEntity getTarget() {
                handled++;
                return null;
            }
        }));
    }

    @Test
    void charmTickReturnsAtOnceForMobTypesWithoutACharm() {
        EntityType<Mob> charmed = type("charmed");
        EntityType<Mob> plain = type("plain");
        EntityType<Mob> later = type("later");
        MobCharmRegistry.registerMobCharmDefinition(new MobCharmDefinition("f17_reliquary:charmed"));
        tick(plain);
        assertEquals(0, handled);
        tick(charmed);
        assertEquals(1, handled);
        tick(later);
        assertEquals(1, handled);
        MobCharmRegistry.registerMobCharmDefinition(new MobCharmDefinition("f17_reliquary:later"));
        tick(later);
        assertEquals(2, handled);
        ReliquaryCharmGate.enabled = false;
        try {
            tick(plain);
        } finally {
            ReliquaryCharmGate.enabled = true;
        }
        assertEquals(3, handled);
    }
}
