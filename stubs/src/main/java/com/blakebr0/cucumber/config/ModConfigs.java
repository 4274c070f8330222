// Stand-in for the targeted mod's ModConfigs: only the members this project calls or its mixins name.
package com.blakebr0.cucumber.config;

import java.util.function.Supplier;

public class ModConfigs {
    public static Supplier<Boolean> ENABLE_TAG_TOOLTIPS = () -> true;
}
