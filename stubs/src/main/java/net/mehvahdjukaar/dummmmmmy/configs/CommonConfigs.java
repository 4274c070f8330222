// Stand-in for the targeted mod's CommonConfigs: only the members this project calls or its mixins name.
package net.mehvahdjukaar.dummmmmmy.configs;

import java.util.function.Supplier;

public class CommonConfigs {
    public static Supplier<Mode> DAMAGE_NUMBERS_MODE = () -> Mode.ALL_ENTITIES;

    public enum Mode {
        ALL_ENTITIES, ALL_PLAYERS, LOCAL_PLAYER
    }
}
