// Stand-in for the targeted mod's SporelingEntity: only the members this project calls or its mixins name.
package com.cgessinger.creaturesandbeasts.entities;

import net.minecraft.world.entity.TamableAnimal;

public class SporelingEntity extends TamableAnimal {
}
