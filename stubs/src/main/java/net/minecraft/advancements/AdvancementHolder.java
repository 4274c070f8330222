// Stand-in for Minecraft's AdvancementHolder: only the members this project calls or its mixins name.
package net.minecraft.advancements;

public class AdvancementHolder {
}
