// Stand-in for the targeted mod's IAnimatedBoss: only the members this project calls or its mixins name.
package net.miauczel.legendary_monsters.entity.AnimatedMonster.OriginClasses;

import net.miauczel.legendary_monsters.LegendaryMonsters;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IAnimatedBoss extends Entity {
    private final CustomPacketPayload startMusic = new CustomPacketPayload() {};
    private final CustomPacketPayload stopMusic = new CustomPacketPayload() {};

    public IAnimatedBoss(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void tick() {
        LegendaryMonsters.sendMSGToAll(startMusic);
        LegendaryMonsters.sendMSGToAll(stopMusic);
    }
}
