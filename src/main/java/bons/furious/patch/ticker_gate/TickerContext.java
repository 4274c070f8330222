package bons.furious.patch.ticker_gate;

/**
 * Access to a stored ticker context and the thread it belongs to.
 */
public interface TickerContext {

	Object bons$tickerContext();

	/**
	 * The thread that the stored context belongs to.
	 */
	Thread bons$tickerThread();

	void bons$clearTickerContext();
}
