package bons.furious.patch.fancymenu_files_c49;

import bons.pure.config.PureConfig;

import java.time.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pure logic behind the mixin in this package. [FURIOUS]
 *
 * <p>Replaces the delay between FancyMenu's internet connection checks with the configured
 * interval. The config value is read on every call.
 */
public final class ProbeInterval {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The rollback hook; read on every call. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.fancymenuInternetProbeInterval", "true"));

    private ProbeInterval() {}

    /** The delay FancyMenu asks for, replaced by the configured interval unless switched off. */
    public static Duration delay(Duration computed) {
        // When switched off, FancyMenu's own delay passes through unchanged.
        if (!enabled) return computed;
        // Default 600 s, kept within 20 to 86400 s.
        int seconds = PureConfig.intValue("fancymenu_internet_probe_interval", 600, 20, 86400);
        // This logs on every call, with FancyMenu's computed delay in whole seconds.
        LOGGER.info("Bons and Furious: fancymenu_internet_probe_interval applies (FancyMenu checks the internet connection every {} s instead of {} s)", seconds, computed.getSeconds());
        return Duration.ofSeconds(seconds);
    }
}
