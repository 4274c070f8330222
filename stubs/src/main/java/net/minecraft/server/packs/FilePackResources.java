// Stand-in for Minecraft's FilePackResources: only the members this project calls or its mixins name.
package net.minecraft.server.packs;

public class FilePackResources implements PackResources {
}
