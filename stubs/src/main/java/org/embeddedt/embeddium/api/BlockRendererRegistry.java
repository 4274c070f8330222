// Stand-in for the targeted mod's BlockRendererRegistry: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.api;

import java.util.ArrayList;
import java.util.List;

public class BlockRendererRegistry {
    private final List<Object> renderPopulators = new ArrayList<>();
    private static final BlockRendererRegistry INSTANCE = new BlockRendererRegistry();

    public static BlockRendererRegistry instance() {
        return INSTANCE;
    }
}
