// Stand-in for Minecraft's ClientLevel: only the members this project calls or its mixins name.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

public abstract class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Collection<PartEntity<?>> partEntities = new ArrayList<>();
    private DimensionSpecialEffects effects;

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public Collection<PartEntity<?>> getPartEntities() {
        return partEntities;
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    public void animateTick(int x, int y, int z) {
    }

    public void pollLightUpdates() {
    }

    public final class EntityCallbacks {
        public void onTrackingStart(Entity entity) {}

        public void onTrackingEnd(Entity entity) {}
    }
}
