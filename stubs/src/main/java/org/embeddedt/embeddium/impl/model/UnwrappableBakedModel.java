// Stand-in for the targeted mod's UnwrappableBakedModel: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.model;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;

public interface UnwrappableBakedModel {
    static BakedModel unwrapIfPossible(BakedModel model, RandomSource random) {
        return model;
    }
}
