// Stand-in for the targeted mod's VanillaRenderingPipeline: only the members this project calls or its mixins name.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.compat.dh.DHCompat;

public class VanillaRenderingPipeline implements WorldRenderingPipeline {
    @Override
    public DHCompat getDHCompat() {
        return null;
    }
}
