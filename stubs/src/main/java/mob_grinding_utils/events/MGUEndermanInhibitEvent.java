// Stand-in for the targeted mod's MGUEndermanInhibitEvent: only the members this project calls or its mixins name.
package mob_grinding_utils.events;

import net.minecraft.world.entity.LivingEntity;

public class MGUEndermanInhibitEvent {
    public boolean getIsInhibited(LivingEntity entity) {
        return false;
    }
}
