// Stand-in for the targeted mod's EntityElokosa: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.server.entity.elokosa;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class EntityElokosa implements GeoAnimatable {
    // Stands in for the transform state the layer turns into its colour's alpha.
    public int transformAlpha;
}
