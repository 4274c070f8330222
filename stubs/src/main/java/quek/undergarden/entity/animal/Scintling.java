// Stand-in for the targeted mod's Scintling: only the members this project calls or its mixins name.
package quek.undergarden.entity.animal;

import net.minecraft.world.entity.PathfinderMob;
import net.neoforged.neoforge.event.EventHooks;

public class Scintling extends PathfinderMob {
    public int gooLaid;

    public void aiStep() {
        if (EventHooks.canEntityGrief(level(), this)) gooLaid++;
    }
}
