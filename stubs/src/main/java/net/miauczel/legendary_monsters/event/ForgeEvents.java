// Stand-in for the targeted mod's ForgeEvents: only the members this project calls or its mixins name.
package net.miauczel.legendary_monsters.event;

import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class ForgeEvents {
    // Stands in for the Annihilator Leggings shockwaves set off.
    public static int shockwaves;

    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().getRandom().nextInt() < 0.25F) {
            shockwaves++;
        }
    }
}
