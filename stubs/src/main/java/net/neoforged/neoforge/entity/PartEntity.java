// Stand-in for NeoForge's PartEntity: only the members this project calls or its mixins name.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
}
