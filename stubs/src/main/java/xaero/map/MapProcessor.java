// Stand-in for the targeted mod's MapProcessor: only the members this project calls or its mixins name.
package xaero.map;

public class MapProcessor {
    private int pauseUploading;
}
