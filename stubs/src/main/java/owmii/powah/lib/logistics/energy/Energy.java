// Stand-in for the targeted mod's Energy: only the members this project calls or its mixins name.
package owmii.powah.lib.logistics.energy;

public class Energy {
    protected long stored;

    public long getStored() {
        return stored;
    }

    public static class Item extends Energy {
    }
}
