// Stand-in for Minecraft's LocalPlayer: only the members this project calls or its mixins name.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
