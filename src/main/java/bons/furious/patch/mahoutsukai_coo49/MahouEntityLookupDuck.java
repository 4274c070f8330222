package bons.furious.patch.mahoutsukai_coo49;

import java.util.HashSet;

import net.minecraft.world.entity.Entity;

/**
 * Grafted on {@code EntityLookup} by MahouEntityLookupMixin: the lookup's change counter, its odd
 * flag and the one entity set kept for it, with the version and id stamp it was kept at.
 */
public interface MahouEntityLookupDuck {

    /** True once a non-plain entity was added while odd entities exist; never cleared. */
    boolean bons$mahoutsukaiCoo49Odd();

    /** Bumped on every add and remove. */
    int bons$mahoutsukaiCoo49Version();

    /** The kept set, null until the first Keep. */
    HashSet<Entity> bons$mahoutsukaiCoo49KeptSet();

    int bons$mahoutsukaiCoo49KeptVersion();

    int bons$mahoutsukaiCoo49KeptIds();

    /** Replaces the kept set and both its stamps together. */
    void bons$mahoutsukaiCoo49Keep(HashSet<Entity> set, int version, int ids);
}
