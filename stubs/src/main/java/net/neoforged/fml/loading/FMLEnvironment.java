// Stand-in for FML's FMLEnvironment: only the members this project calls or its mixins name.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = StandInLoader.server() ? Dist.DEDICATED_SERVER : Dist.CLIENT;

    private FMLEnvironment() {}
}
