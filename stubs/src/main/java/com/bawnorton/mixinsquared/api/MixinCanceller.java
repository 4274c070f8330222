// Stand-in for MixinSquared's MixinCanceller: only the members this project calls or its mixins name.
package com.bawnorton.mixinsquared.api;

import java.util.List;

public interface MixinCanceller {
    boolean shouldCancel(List<String> targetClassNames, String mixinClassName);
}
