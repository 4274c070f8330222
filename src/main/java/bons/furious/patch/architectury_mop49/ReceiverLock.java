package bons.furious.patch.architectury_mop49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Architectury's packet receivers register one at a time instead of
 * from several threads at once.
 */
public final class ReceiverLock {

    /**
     * Kill switch: on unless the system property is {@code "false"}.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.architecturyReceiverRegistrationLock", "true"));

    /**
     * Held while a receiver registers.
     */
    public static final Object LOCK = new Object();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private ReceiverLock() {
    }

    /**
     * Logs only on the first call; every later call returns at once.
     */
    public static void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: {}: Architectury packet receivers register one at a time",
                "architectury_receiver_registration_lock");
    }
}
