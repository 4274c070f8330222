// Stand-in for the targeted mod's Iris: only the members this project calls or its mixins name.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public class Iris {
    private static PipelineManager pipelineManager = new PipelineManager();
    private static Object currentDimension;

    public static PipelineManager getPipelineManager() {
        return pipelineManager;
    }

    public static Object getCurrentDimension() {
        return currentDimension;
    }
}
