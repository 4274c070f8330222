// Stand-in for Dummmmmmy's TargetDummyEntity: only the members this project calls or its mixins name.
package net.mehvahdjukaar.dummmmmmy.common;

import net.minecraft.world.entity.Mob;

public class TargetDummyEntity extends Mob {
}
