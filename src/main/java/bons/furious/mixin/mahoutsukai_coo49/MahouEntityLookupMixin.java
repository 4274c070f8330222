/*
 * Adds bookkeeping to EntityLookup so that a cached entity set can be checked for staleness. Every
 * add and every remove bumps a version counter. An add also raises a sticky odd flag once
 * MahouEntitySets reports odd entities seen and the added entity is not plain. Through the duck
 * interface a caller can store a set with a version and an id stamp via Keep, and later read them
 * back to compare. The lookup only stores these values and never checks them itself.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouEntityLookupDuck;
import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;

import java.util.HashSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = EntityLookup.class, remap = false)
public abstract class MahouEntityLookupMixin implements MahouEntityLookupDuck {

    /** Bumped on every add and remove. */
    @Unique
    private int bons$mahoutsukaiCoo49Version;

    /** Set once a non-plain entity is added while odd entities have been seen. */
    @Unique
    private boolean bons$mahoutsukaiCoo49Odd;

    /** The last kept set, with the version and id stamp it was kept at. */
    @Unique
    private HashSet<Entity> bons$mahoutsukaiCoo49Set;

    /**
     * Version passed to Keep with the set. If the caller passes the current counter, the two stay
     * equal only until the next add or remove.
     */
    @Unique
    private int bons$mahoutsukaiCoo49SetVersion;

    /**
     * Id stamp passed to Keep alongside the set; its meaning is set by the caller.
     */
    @Unique
    private int bons$mahoutsukaiCoo49SetIds;

    @ModifyVariable(
        method = "add(Lnet/minecraft/world/level/entity/EntityAccess;)V",
        at = @At("HEAD"),
        argsOnly = true,
        require = 1,
        allow = 1
    )
    private EntityAccess bons$mahoutsukaiCoo49Added(EntityAccess entity) {
        // Incremented at HEAD, before the lookup stores the entity. An int wraps on overflow,
        // which only breaks an equality check if exactly 2^32 changes pass between checks.
        bons$mahoutsukaiCoo49Version++;
        // The flag never clears, because remove leaves it alone: one non-plain entity added after
        // odd entities were seen keeps it true for this lookup's lifetime. The !Odd test skips
        // plain() once the flag is set.
        if (MahouEntitySets.oddSeen() && !bons$mahoutsukaiCoo49Odd && !MahouEntitySets.plain(entity)) {
            bons$mahoutsukaiCoo49Odd = true;
        }
        return entity;
    }

    @Override
    public boolean bons$mahoutsukaiCoo49Odd() {
        return bons$mahoutsukaiCoo49Odd;
    }

    @ModifyVariable(
        method = "remove(Lnet/minecraft/world/level/entity/EntityAccess;)V",
        at = @At("HEAD"),
        argsOnly = true,
        require = 1,
        allow = 1
    )
    private EntityAccess bons$mahoutsukaiCoo49Removed(EntityAccess entity) {
        // Removes change the contents as well, so they bump the same counter as adds.
        bons$mahoutsukaiCoo49Version++;
        return entity;
    }

    @Override
    public int bons$mahoutsukaiCoo49Version() {
        return bons$mahoutsukaiCoo49Version;
    }

    @Override
    public HashSet<Entity> bons$mahoutsukaiCoo49KeptSet() {
        return bons$mahoutsukaiCoo49Set;
    }

    @Override
    public int bons$mahoutsukaiCoo49KeptVersion() {
        return bons$mahoutsukaiCoo49SetVersion;
    }

    @Override
    public int bons$mahoutsukaiCoo49KeptIds() {
        return bons$mahoutsukaiCoo49SetIds;
    }

    @Override
    public void bons$mahoutsukaiCoo49Keep(HashSet<Entity> set, int version, int ids) {
        // Stores the reference rather than a copy, so later changes to the passed set show through
        // KeptSet.
        bons$mahoutsukaiCoo49Set = set;
        bons$mahoutsukaiCoo49SetVersion = version;
        bons$mahoutsukaiCoo49SetIds = ids;
    }
}
