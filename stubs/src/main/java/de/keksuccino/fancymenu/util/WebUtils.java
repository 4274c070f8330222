// Stand-in for the targeted mod's WebUtils: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.util;

import java.time.Duration;

public class WebUtils {
    private static final InternetAvailabilityMonitor INTERNET_MONITOR =
            new InternetAvailabilityMonitor(new InternetAvailabilityProbe() {}, () -> true, Duration.ofSeconds(30), available -> {});

    public static InternetAvailabilityMonitor getInternetMonitor() {
        return INTERNET_MONITOR;
    }
}
