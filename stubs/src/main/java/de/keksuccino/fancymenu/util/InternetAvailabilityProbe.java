// Stand-in for the targeted mod's InternetAvailabilityProbe: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.util;

public interface InternetAvailabilityProbe {
}
