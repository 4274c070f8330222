/*
 * Gives other code read access to an entity's cached dimensions by casting the Entity to this
 * interface.
 */
package bons.furious.mixin.cataclysm_c49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link Entity}'s private cached {@code dimensions} field.
 */
@Mixin(value = Entity.class, remap = false)
public interface CataclysmEntityDimensionsAccessor {
    /**
     * remap = false keeps the field name as written.
     */
    @Accessor(value = "dimensions", remap = false)
    EntityDimensions bons$cataclysmDimensions();
}
