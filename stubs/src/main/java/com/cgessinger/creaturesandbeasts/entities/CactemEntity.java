// Stand-in for the targeted mod's CactemEntity: only the members this project calls or its mixins name.
package com.cgessinger.creaturesandbeasts.entities;

import net.minecraft.world.entity.PathfinderMob;

public class CactemEntity extends PathfinderMob {
}
