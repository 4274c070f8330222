// Stand-in for the targeted mod's Misc: only the members this project calls or its mixins name.
package xaero.map.misc;

public class Misc {
    public static int timerResult() {
        return 0;
    }
}
