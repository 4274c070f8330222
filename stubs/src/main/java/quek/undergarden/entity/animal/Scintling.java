// Stand-in for the targeted mod's Scintling: only the members this project calls or its mixins name.
package quek.undergarden.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class Scintling extends PathfinderMob {
}
