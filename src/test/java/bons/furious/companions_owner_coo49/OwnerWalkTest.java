package bons.furious.companions_owner_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.companions_owner_coo49.OwnerWalk;
import dev.xylonity.companions.common.util.Util;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class OwnerWalkTest {
    static final Level LEVEL = new Level() {};

    static final class Pet extends TamableAnimal {
        final UUID id = UUID.randomUUID();
        LivingEntity owner;

        Pet(LivingEntity owner) { this.owner = owner; }

        @Override public UUID getUUID() { return id; }
        @Override public Level level() { return LEVEL; }
        @Override public LivingEntity getOwner() { return owner; }
        @Override public UUID getOwnerUUID() { return owner == null ? null : owner.getUUID(); }
    }

    @Test
    void ownerChainsEndAtThePlayerAndLinkSharedOwners() {
        UUID playerId = UUID.randomUUID();
        Player player = new Player() {
            @Override public UUID getUUID() { return playerId; }
        };
        Pet wolf = new Pet(player), cat = new Pet(player), stray = new Pet(null);
        Projectile arrow = new Projectile() {
            final UUID id = UUID.randomUUID();
            @Override public UUID getUUID() { return id; }
            @Override public Entity getOwner() { return wolf; }
        };
        Pet first = new Pet(null), second = new Pet(first);
        first.owner = second; // an owner cycle ends the walk
        assertSame(player, Util.computePlayer(arrow));
        assertNull(Util.computePlayer(first));
        assertTrue(Util.areEntitiesLinked(wolf, cat));
        assertFalse(Util.areEntitiesLinked(wolf, stray));
        OwnerWalk.enabled = false;
        try {
            assertNull(Util.computePlayer(arrow)); // the stand-in's own body
        } finally {
            OwnerWalk.enabled = true;
        }
    }
}
