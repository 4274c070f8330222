// Stand-in for Minecraft's MultiPlayerGameMode: only the members this project calls or its mixins name.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
