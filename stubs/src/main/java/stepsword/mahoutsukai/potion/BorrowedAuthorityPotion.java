// Stand-in for the targeted mod's BorrowedAuthorityPotion: only the members this project calls or its mixins name.
package stepsword.mahoutsukai.potion;

import net.minecraft.world.entity.LivingEntity;

public class BorrowedAuthorityPotion {
    public static void authorityLivingUpdate(LivingEntity living) {
        if (living == null) return;
        living.getActiveEffects();
    }
}
