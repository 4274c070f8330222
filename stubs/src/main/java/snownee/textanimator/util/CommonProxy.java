// Stand-in for the targeted mod's CommonProxy: only the members this project calls or its mixins name.
package snownee.textanimator.util;

import snownee.textanimator.effect.Effect;

public class CommonProxy {
    public static Effect iterateFormatted(String tagContent) {
        return Effect.create(tagContent.split(" "), true);
    }
}
