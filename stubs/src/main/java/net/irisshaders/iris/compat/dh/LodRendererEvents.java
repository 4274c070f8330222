// Stand-in for the targeted mod's LodRendererEvents: only the members this project calls or its mixins name.
package net.irisshaders.iris.compat.dh;

import net.irisshaders.iris.Iris;

public class LodRendererEvents {
    private static DHCompatInternal getInstance() {
        return (DHCompatInternal) Iris.getPipelineManager().getPipelineNullable().getDHCompat().getInstance();
    }
}
