/*
 * Checks that AttackSpellHandler.onClientAttackEntity, for a hit in a client-side level, sends no
 * swing packet and adds one to BscSpells.hitSwingsLeftOut instead. With BscSpells.swing false, the
 * same hit sends one packet.
 */
package bons.furious.betterspellcasting_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.betterspellcasting_coo49.BscSpells;
import net.kayn.better_spellcasting.event.AttackSpellHandler;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

class SwingPacketTest {
    @Test
    void clientHitSendsNoSwingPacket() {
        ClientLevel level = new ClientLevel() {};
        // The level is marked client-side so the attack counts as a client hit.
        level.isClientSide = true;
        AttackEntityEvent hit = new AttackEntityEvent(new Player() {
            @Override
            public Level level() { return level; }
        });
        // Both counters are shared statics, so the checks are relative to these snapshots.
        int sent = AttackSpellHandler.swingPacketsSent;
        long leftOut = BscSpells.hitSwingsLeftOut;
        AttackSpellHandler.onClientAttackEntity(hit);
        assertEquals(sent, AttackSpellHandler.swingPacketsSent);
        assertEquals(leftOut + 1, BscSpells.hitSwingsLeftOut);
        BscSpells.swing = false;
        try {
            AttackSpellHandler.onClientAttackEntity(hit);
            assertEquals(sent + 1, AttackSpellHandler.swingPacketsSent);
        } finally {
            BscSpells.swing = true;
        }
    }
}
