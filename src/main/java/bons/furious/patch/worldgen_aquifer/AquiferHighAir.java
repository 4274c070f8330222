package bons.furious.patch.worldgen_aquifer;

/**
 * Marker interface.
 */
public interface AquiferHighAir {
}
