// Stand-in for the targeted mod's PipelineManager: only the members this project calls or its mixins name.
package net.irisshaders.iris.pipeline;

import java.util.HashMap;
import java.util.Map;

public class PipelineManager {
    private final Map<Object, WorldRenderingPipeline> pipelinesPerDimension = new HashMap<>();
    private WorldRenderingPipeline pipeline;

    public WorldRenderingPipeline getPipelineNullable() {
        return pipeline;
    }
}
