// Stand-in for Minecraft's DamageSource: only the members this project calls or its mixins name.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> typeHolder() { return type; }

    public Entity getEntity() { return causingEntity; }
}
