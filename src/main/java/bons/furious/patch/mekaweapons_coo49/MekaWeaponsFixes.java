/*
 * Holds two switches for MekaWeapons fixes, each on unless its system property says false in any
 * case, and volatile so they can be flipped at runtime; announce logs a fix's message once,
 * keeping announced as a bitmask where each caller passes its own bit.
 */
package bons.furious.patch.mekaweapons_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches for the two MekaWeapons fixes, read from system properties.
 */
public final class MekaWeaponsFixes
{
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean gunSound =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mekaweaponsGunSoundClientOnly", "true"));
    public static volatile boolean gunLaser =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mekaweaponsGunLaserServerOnly", "true"));

    private static volatile int announced;

    private MekaWeaponsFixes() {}

    /** Logs the given message once per bit. */
    public static void announce(int bit, String key, String what)
    {
        // An unsynchronized fast path, with the recheck under the lock so two threads racing on
        // one bit log only once; the log call stays outside the lock. A bit of 0 never matches, so
        // it logs every time.
        if ((announced & bit) != 0) return;
        synchronized (MekaWeaponsFixes.class)
        {
            if ((announced & bit) != 0) return;
            announced |= bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", key, what);
    }
}
