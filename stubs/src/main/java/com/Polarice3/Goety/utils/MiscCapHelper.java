// Stand-in for the targeted mod's MiscCapHelper: only the members this project calls or its mixins name.
package com.Polarice3.Goety.utils;

import net.minecraft.world.entity.LivingEntity;

public class MiscCapHelper {
    public static Object getCapability(LivingEntity living) {
        return null;
    }
}
