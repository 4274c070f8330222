// Stand-in for Minecraft's TagType: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public interface TagType<T extends Tag> {
    T load(DataInput input, NbtAccounter accounter) throws IOException;
}
