package bons.furious.patch.ticker_gate;

/**
 * Access to a tracker's ticker epochs and their version.
 */
public interface TrackerEpochs {

	long[] bons$tickerEpochs();

	/**
	 * The version that goes with the epochs array.
	 */
	long bons$tickerVersion();
}
