// Stand-in for Minecraft's Music: only the members this project calls or its mixins name.
package net.minecraft.sounds;

public class Music {
}
