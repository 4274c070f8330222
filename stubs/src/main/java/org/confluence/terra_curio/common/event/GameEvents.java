// Stand-in for the targeted mod's GameEvents: only the members this project calls or its mixins name.
package org.confluence.terra_curio.common.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public class GameEvents {
    public static void livingChangeTarget(LivingChangeTargetEvent event) {
        Level level = event.getEntity().level();
        for (Player player : level.players()) {
            // Each player other than the new target is weighed here; that part is not served.
        }
    }
}
