package bons.furious.patch.powah_coo49;

import java.lang.reflect.Method;

/**
 * Tells whether the idle-skip injection is present on a handler class, by looking for a declared method whose name contains {@link #MARKER}.
 */
public final class PowahContainerIdle {
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.powahContainerChargeIdleSkip", "true"));

	/** The name the probe looks for among the handler's declared methods. */
	public static final String MARKER = "bons$powahContainerIdleMarker";

	/** -1 no, 1 yes, 0 not asked yet. */
	private static volatile int applied;

	private PowahContainerIdle() {}

	public static boolean active(Class<?> handlerClass) {
		if (!enabled) {
			return false;
		}

		int state = applied;

		// The probe runs only while the state is 0, until forget resets it. The cached answer is
		// reused whatever class is passed later. A probe that throws counts as no.
		if (state == 0) {
			state = -1;

			try {
				for (Method m : handlerClass.getDeclaredMethods()) {
					// Any declared method whose name includes MARKER matches, not only an exact
					// name.
					if (m.getName().contains(MARKER)) {
						state = 1;
						break;
					}
				}
			} catch (Throwable t) {
				state = -1;
			}

			applied = state;
		}

		return state == 1;
	}

	/**
	 * Forget a previous answer, so the next call probes again.
	 */
	public static void forget() {
		applied = 0;
	}
}
