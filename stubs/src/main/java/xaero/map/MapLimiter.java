// Stand-in for the targeted mod's MapLimiter: only the members this project calls or its mixins name.
package xaero.map;

public class MapLimiter {
    private int driverType;
}
