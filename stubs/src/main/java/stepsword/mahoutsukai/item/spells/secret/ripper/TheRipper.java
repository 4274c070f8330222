// Stand-in for the targeted mod's TheRipper: only the members this project calls or its mixins name.
package stepsword.mahoutsukai.item.spells.secret.ripper;

import net.minecraft.world.entity.LivingEntity;

public class TheRipper {
    public static void ripperLivingTick(LivingEntity living) {
        if (living == null) return;
        living.getActiveEffects();
    }
}
