// Stand-in for the targeted mod's CncModMobEffects: only the members this project calls or its mixins name.
package net.imasillylittleguy.cnc.init;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class CncModMobEffects {
    public static Holder<MobEffect> SOBBING;
}
