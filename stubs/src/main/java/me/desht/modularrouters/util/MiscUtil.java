// Stand-in for the targeted mod's MiscUtil: only the members this project calls or its mixins name.
package me.desht.modularrouters.util;

import net.minecraft.core.Direction;

public class MiscUtil {
    public static final Direction[] DIRECTIONS = Direction.values();
}
