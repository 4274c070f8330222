package bons.furious.patch.vanilla_unload_safety;

/**
 * Marks the start and end of an unload walk.
 */
public interface UnloadDeferral {
    /**
     * Must be matched by one bons$endUnloadWalk; walks may nest.
     */
    void bons$beginUnloadWalk();

    void bons$endUnloadWalk();
}
