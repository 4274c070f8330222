// Stand-in for the targeted mod's SlotContext: only the members this project calls or its mixins name.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}
