// Stand-in for Minecraft's KeybindContents: only the members this project calls or its mixins name.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public class KeybindContents implements ComponentContents {
}
