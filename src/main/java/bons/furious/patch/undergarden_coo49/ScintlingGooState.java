package bons.furious.patch.undergarden_coo49;

/** Duck for the scintling's idle goo attempt memory. */
public interface ScintlingGooState {
	boolean bons$undergardenCoo49GooTried();
	double bons$undergardenCoo49GooX();
	double bons$undergardenCoo49GooY();
	double bons$undergardenCoo49GooZ();
	int bons$undergardenCoo49GooTick();
	/**
	 * Stores the position and tick of one attempt; idleGriefing compares later calls against them.
	 */
	void bons$undergardenCoo49GooAttempt(double x, double y, double z, int tick);
}
