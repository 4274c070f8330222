// Stand-in for the targeted mod's WorldRenderingPipeline: only the members this project calls or its mixins name.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.compat.dh.DHCompat;

public interface WorldRenderingPipeline {
    DHCompat getDHCompat();
}
