// Stand-in for Minecraft's DataComponentPatch: only the members this project calls or its mixins name.
package net.minecraft.core.component;

public class DataComponentPatch {
}
