// Stand-in for Minecraft's ClickEvent: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

public class ClickEvent {
}
