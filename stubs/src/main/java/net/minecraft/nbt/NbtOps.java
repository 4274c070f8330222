// Stand-in for Minecraft's NbtOps: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() { return EndTag.INSTANCE; }
}
