/*
 * Accessor mixin that reads LevelEntityGetterAdapter's visibleEntities field, giving access to the
 * EntityLookup instance that MahouEntityLookupMixin extends.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the visible entity lookup of the getter adapter.
 */
@Mixin(value = LevelEntityGetterAdapter.class, remap = false)
public interface MahouGetterAdapterAccessor {

    @Accessor("visibleEntities")
    EntityLookup<?> bons$mahoutsukaiCoo49Lookup();
}
