// Stand-in for Minecraft's SoundType: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

public class SoundType {
}
