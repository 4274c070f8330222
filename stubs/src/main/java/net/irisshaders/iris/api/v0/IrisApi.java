// Stand-in for the targeted mod's IrisApi: only the members this project calls or its mixins name.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.apiimpl.IrisApiV0Impl;

public interface IrisApi {
    static IrisApi getInstance() {
        return IrisApiV0Impl.INSTANCE;
    }

    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();
}
