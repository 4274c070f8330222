// Stand-in for the targeted mod's ServerConfig: only the members this project calls or its mixins name.
package de.maxhenkel.corpse.config;

import java.util.function.Supplier;

public class ServerConfig {
    public Supplier<Integer> maxDeathAge = () -> 0;
}
