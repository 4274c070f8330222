// Stand-in for NeoForge's RenderLivingEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class RenderLivingEvent extends Event {
    private final LivingEntity entity;

    protected RenderLivingEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }

    public static class Post extends RenderLivingEvent {
        public Post(LivingEntity entity) { super(entity); }
    }
}
