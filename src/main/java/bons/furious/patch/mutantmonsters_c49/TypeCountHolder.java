package bons.furious.patch.mutantmonsters_c49;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * Exposes the per-type index and the id keyed entity map it is kept beside.
 */
public interface TypeCountHolder {
    /**
     * SpawnLimitIndex always passes true.
     */
    TypeCount bons$mutantTypeCount(boolean create);

    Int2ObjectMap<?> bons$mutantById();
}
