package bons.furious.patch.konkrete_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds back Konkrete's volume thread and starts it with the first sound clip registered through
 * Konkrete.
 */
public final class KonkreteLazyStart {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Any value except "false", in any letter case, leaves the patch on. The property is read
	 * once, when the class loads.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.konkreteVolumeThreadLazyStart", "true"));

	private static Thread held;

	/**
	 * Checked before taking the lock, so registrations after the held thread was started cost a
	 * single volatile read.
	 */
	private static volatile boolean pending;

	private static volatile boolean announced;

	private KonkreteLazyStart() {
	}

	/** Starts the thread now when the patch is off, otherwise holds it. */
	public static void holdOrStart(Thread thread) {
		if (!enabled) {
			thread.start();
			return;
		}
		// held is written under the lock together with pending, so clipRegistered reads both in
		// the state this block left them.
		synchronized (KonkreteLazyStart.class) {
			held = thread;
			pending = true;
		}
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: konkrete_volume_thread_lazy_start applies (Konkrete's "
				+ "volume thread starts with the first sound registered through it)");
		}
	}

	/** Starts the held thread, if there is one. */
	public static void clipRegistered() {
		if (!pending) {
			return;
		}
		Thread thread;
		// held is taken and cleared under the lock, so only one caller gets the thread and start()
		// runs at most once for it.
		synchronized (KonkreteLazyStart.class) {
			thread = held;
			held = null;
			pending = false;
		}
		if (thread != null) {
			thread.start();
		}
	}
}
