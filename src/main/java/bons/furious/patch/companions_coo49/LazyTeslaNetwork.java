package bons.furious.patch.companions_coo49;

/**
 * Duck interface for a tesla network whose distances can be rebuilt on demand.
 */
public interface LazyTeslaNetwork {

	/** Rebuild the network's stored distances now. */
	void bons$flushDistances();
}
