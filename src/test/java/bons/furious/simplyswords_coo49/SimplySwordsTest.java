package bons.furious.simplyswords_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.simplyswords_coo49.IncapacitatedSnapshot;
import bons.furious.patch.simplyswords_coo49.PityLootDeque;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplyswords.api.IncapacitatingStatusEffectRegistry;
import net.sweenus.simplyswords.loot.PityLootContext;
import org.junit.jupiter.api.Test;

class SimplySwordsTest {
    @Test
    void incapacitationIsAnsweredFromTheRegisteredEffects() {
        MobEffect stun = new MobEffect(false) {};
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("f17_simplyswords", "stun");
        Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceKey.create(
                ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect")), id), stun);
        IncapacitatingStatusEffectRegistry.register(id);
        LivingEntity stunned = new LivingEntity() {
            @Override
            public Collection<MobEffectInstance> getActiveEffects() {
                return List.of(new MobEffectInstance(new Holder.Direct<>(stun)));
            }
        };
        LivingEntity free = new LivingEntity() {};
        assertTrue(IncapacitatingStatusEffectRegistry.isIncapacitated(stunned));
        assertFalse(IncapacitatingStatusEffectRegistry.isIncapacitated(free));
        IncapacitatedSnapshot.enabled = false;
        try {
            assertTrue(IncapacitatingStatusEffectRegistry.isIncapacitated(stunned));
            assertFalse(IncapacitatingStatusEffectRegistry.isIncapacitated(free));
        } finally {
            IncapacitatedSnapshot.enabled = true;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theEmptiedPityDequeStaysWithItsThread() throws ReflectiveOperationException {
        Field f = PityLootContext.class.getDeclaredField("PENDING");
        f.setAccessible(true);
        ThreadLocal<Deque<ItemStack>> pending = (ThreadLocal<Deque<ItemStack>>) f.get(null);
        Deque<ItemStack> deque = new ArrayDeque<>(List.of(new ItemStack(new Item(), 1)));
        pending.set(deque);
        PityLootContext.take();
        assertSame(deque, pending.get());
        pending.set(new ArrayDeque<>(List.of(new ItemStack(new Item(), 1))));
        PityLootDeque.enabled = false;
        try {
            PityLootContext.take();
        } finally {
            PityLootDeque.enabled = true;
        }
        assertNull(pending.get());
    }
}
