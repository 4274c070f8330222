// Stand-in for Minecraft's EndTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() { return TAG_END; }

    @Override
    public void write(DataOutput output) {
    }
}
