// Stand-in for the targeted mod's InternetAvailabilityMonitor: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.util;

import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class InternetAvailabilityMonitor {
    private final Duration checkInterval;

    public InternetAvailabilityMonitor(InternetAvailabilityProbe probe, Supplier<Boolean> enabled, Duration checkInterval, Consumer<Boolean> listener) {
        this.checkInterval = checkInterval;
    }

    public Duration getCheckInterval() {
        return checkInterval;
    }
}
