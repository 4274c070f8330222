// Stand-in for the targeted mod's ConfigReflection: only the members this project calls or its mixins name.
package net.blay09.mods.balm.api.network;

import net.minecraft.resources.ResourceLocation;

public class ConfigReflection {
    public static ResourceLocation getIdentifier(Class<?> type) {
        return null;
    }
}
