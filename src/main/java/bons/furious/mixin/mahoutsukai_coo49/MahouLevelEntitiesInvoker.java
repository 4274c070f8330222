/*
 * Casting a Level to this interface returns its LevelEntityGetter, which
 * MahouGetterAdapterAccessor can open when it is a LevelEntityGetterAdapter.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

// Exposes `Level#getEntities()`.
@Mixin(value = Level.class, remap = false)
public interface MahouLevelEntitiesInvoker {

    @Invoker("getEntities")
    LevelEntityGetter<Entity> bons$mahoutsukaiCoo49Entities();
}
