// Stand-in for the targeted mod's FRAPIModelUtils: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.render.frapi;

public class FRAPIModelUtils {
    public static boolean isFRAPIModel(Object model) {
        return false;
    }
}
