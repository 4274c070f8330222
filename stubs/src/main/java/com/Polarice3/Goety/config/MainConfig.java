// Stand-in for the targeted mod's MainConfig: only the members this project calls or its mixins name.
package com.Polarice3.Goety.config;

import java.util.function.Supplier;

public class MainConfig {
    public static Supplier<Boolean> BossMusic = () -> true;
}
