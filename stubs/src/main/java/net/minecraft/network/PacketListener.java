// Stand-in for Minecraft's PacketListener: only the members this project calls or its mixins name.
package net.minecraft.network;

public interface PacketListener {
}
