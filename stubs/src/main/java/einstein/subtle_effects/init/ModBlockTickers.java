// Stand-in for the targeted mod's ModBlockTickers: only the members this project calls or its mixins name.
package einstein.subtle_effects.init;

public class ModBlockTickers {
    public static void init() {
    }
}
