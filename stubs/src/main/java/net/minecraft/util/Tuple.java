// Stand-in for Minecraft's Tuple: only the members this project calls or its mixins name.
package net.minecraft.util;

public class Tuple<T, U> {
}
