/*
 * Gives every entity lookup an optional TypeCount that follows changes to its id map. The count is
 * created lazily through bons$mutantTypeCount(true); until then, add and remove behave exactly as
 * before. Once a count exists, each add or remove reads the map entry for the entity's id before
 * and after the original call and passes both to TypeCount.changed. That way the count sees what
 * the map actually did, not what was requested.
 */
package bons.furious.mixin.mutantmonsters_c49;

import bons.furious.patch.mutantmonsters_c49.TypeCount;
import bons.furious.patch.mutantmonsters_c49.TypeCountHolder;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = EntityLookup.class, remap = false)
public abstract class EntityLookupTypeCountMixin implements TypeCountHolder {

    @Shadow
    @Final
    private Int2ObjectMap<?> byId;

    /**
     * Null until something asks for it with create set to true.
     */
    @Unique
    private TypeCount bons$mutantTypeCountField;

    /**
     * With create false this never allocates and returns null if no count exists yet.
     */
    @Override
    public TypeCount bons$mutantTypeCount(boolean create) {
        TypeCount t = this.bons$mutantTypeCountField;
        if (t == null && create) {
            t = this.bons$mutantTypeCountField = new TypeCount();
        }
        return t;
    }

    /**
     * Exposes the shadowed id map so holders of this interface can read the same entries the count
     * follows.
     */
    @Override
    public Int2ObjectMap<?> bons$mutantById() {
        return this.byId;
    }

    @WrapMethod(method = "add", remap = false)
    private void bons$typeCountAdd(EntityAccess entity, Operation<Void> original) {
        TypeCount t = this.bons$mutantTypeCountField;
        // With no count there is nothing to keep in step, so the original runs without any extra
        // map reads.
        if (t == null) {
            original.call(entity);
            return;
        }
        // The id is read once before the call, so both map lookups use the same key.
        int id = entity.getId();
        Object before = this.byId.get(id);
        original.call(entity);
        t.changed(before, this.byId.get(id));
    }

    @WrapMethod(method = "remove", remap = false)
    private void bons$typeCountRemove(EntityAccess entity, Operation<Void> original) {
        TypeCount t = this.bons$mutantTypeCountField;
        if (t == null) {
            original.call(entity);
            return;
        }
        int id = entity.getId();
        // Mirrors add: a remove for an id that is not present leaves before and after equal, and
        // changed receives that pair unchanged.
        Object before = this.byId.get(id);
        original.call(entity);
        t.changed(before, this.byId.get(id));
    }
}
