// Stand-in for the targeted mod's MapLimiter: only the members this project calls or its mixins name.
package xaero.map;

public class MapLimiter {
    private int driverType;
    // Counts the driver queries for free video memory that this stand-in makes in place of the real ones.
    public int vramQueries;

    public MapLimiter(int driverType) {
        this.driverType = driverType;
    }

    public void updateAvailableVRAM() {
        vramQueries++;
    }
}
