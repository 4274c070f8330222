// Stand-in for the targeted mod's AttackSpellHandler: only the members this project calls or its mixins name.
package net.kayn.better_spellcasting.event;

import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public class AttackSpellHandler {
    // Stands in for the swing packets sent to the server.
    public static int swingPacketsSent;

    public static void onClientAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().level().isClientSide()) {
            swingPacketsSent++;
        }
    }

    public static class ComboState {
        long lastSwingTick;
    }
}
