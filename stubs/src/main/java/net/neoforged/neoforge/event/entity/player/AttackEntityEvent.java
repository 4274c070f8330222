// Stand-in for NeoForge's AttackEntityEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player) {
        super(player);
    }
}
