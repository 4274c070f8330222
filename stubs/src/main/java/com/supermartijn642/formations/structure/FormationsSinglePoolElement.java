// Stand-in for the targeted mod's FormationsSinglePoolElement: only the members this project calls or its mixins name.
package com.supermartijn642.formations.structure;

import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

public class FormationsSinglePoolElement extends SinglePoolElement {
}
