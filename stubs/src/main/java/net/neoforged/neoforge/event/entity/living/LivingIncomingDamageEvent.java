// Stand-in for NeoForge's LivingIncomingDamageEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingIncomingDamageEvent extends LivingEvent {
    public LivingIncomingDamageEvent(LivingEntity entity) {
        super(entity);
    }
}
