/*
 * Exposes the private visibleEntities lookup of a level entity getter adapter, so callers can
 * reach the EntityLookup that carries a type count.
 */
package bons.furious.mixin.mutantmonsters_c49;

import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = LevelEntityGetterAdapter.class, remap = false)
public interface LevelEntityGetterAdapterAccessor {

    @Accessor(value = "visibleEntities", remap = false)
    EntityLookup<?> bons$mutantVisibleEntities();
}
