// Stand-in for the targeted mod's BrewEffects: only the members this project calls or its mixins name.
package com.Polarice3.Goety.common.effects.brew;

public class BrewEffects {
    public static int built;

    public BrewEffects() {
        built++;
    }
}
