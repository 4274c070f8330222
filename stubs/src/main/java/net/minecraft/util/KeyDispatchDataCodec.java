// Stand-in for Minecraft's KeyDispatchDataCodec: only the members this project calls or its mixins name.
package net.minecraft.util;

public class KeyDispatchDataCodec<T> {
}
