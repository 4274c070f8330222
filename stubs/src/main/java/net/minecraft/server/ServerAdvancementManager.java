// Stand-in for Minecraft's ServerAdvancementManager: only the members this project calls or its mixins name.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public AdvancementHolder get(ResourceLocation id) { return null; }
}
