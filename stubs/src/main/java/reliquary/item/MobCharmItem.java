// Stand-in for the targeted mod's MobCharmItem: only the members this project calls or its mixins name.
package reliquary.item;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class MobCharmItem extends Item {
    public void onLivingUpdate(EntityTickEvent.Pre event) {
        if (event.getEntity() instanceof Mob mob) mob.getTarget();
    }
}
