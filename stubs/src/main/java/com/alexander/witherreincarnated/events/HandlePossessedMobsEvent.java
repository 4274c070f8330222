// Stand-in for the targeted mod's HandlePossessedMobsEvent: only the members this project calls or its mixins name.
package com.alexander.witherreincarnated.events;

import com.alexander.witherreincarnated.attachments.WRAttachments;
import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;

import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class HandlePossessedMobsEvent {
    public static int ran;

    public static void possessedTick(EntityTickEvent.Pre event) {
        ran++;
        if (event.getEntity() instanceof Mob mob) {
            PossessedCapability possessed = mob.getExistingDataOrNull(WRAttachments.POSSESSED);
            if (possessed != null && possessed.possessionCooldown > 0) possessed.possessionCooldown--;
        }
    }
}
