// Stand-in for the targeted mod's ClimberComponent: only the members this project calls or its mixins name.
package com.nyfaria.awcapi.entity;

import net.minecraft.world.entity.Mob;

public class ClimberComponent {
    private final Mob mob;

    public ClimberComponent(Mob mob) {
        this.mob = mob;
    }
}
