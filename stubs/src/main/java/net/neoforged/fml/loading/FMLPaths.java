// Stand-in for FML's FMLPaths: only the members this project calls or its mixins name.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return StandInLoader.gameDir().resolve(relative);
    }
}
