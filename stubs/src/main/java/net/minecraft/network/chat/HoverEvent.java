// Stand-in for Minecraft's HoverEvent: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

public class HoverEvent {
}
