// Stand-in for the targeted mod's ModuleMisc: only the members this project calls or its mixins name.
package com.buuz135.industrial.module;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ModuleMisc {
    // The stasis filter's entity-tick lambda, under the name javac gives it in Industrial Foregoing.
    public static boolean lambda$generateFeatures$21(EntityTickEvent.Pre event) {
        CompoundTag data = event.getEntity().getPersistentData();
        return data.contains("stasis");
    }
}
