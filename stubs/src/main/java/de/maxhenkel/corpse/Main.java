// Stand-in for the targeted mod's Main: only the members this project calls or its mixins name.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.config.ServerConfig;

public class Main {
    public static ServerConfig SERVER_CONFIG = new ServerConfig();
}
