// Stand-in for the targeted mod's FTBChunksAPI: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.api;

public class FTBChunksAPI {
    private static API instance;

    public static API api() {
        return instance;
    }

    public static void init(API api) {
        instance = api;
    }

    public interface API {
        boolean isManagerLoaded();

        Object getManager();
    }
}
