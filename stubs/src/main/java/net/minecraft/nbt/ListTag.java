// Stand-in for Minecraft's ListTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /**
     * Takes its type from the first tag and never checks later ones; Minecraft refuses a
     * mismatched tag.
     */
    public boolean add(Tag tag) {
        if (list.isEmpty()) type = tag.getId();
        return list.add(tag);
    }

    public Tag get(int index) { return list.get(index); }

    public int size() { return list.size(); }

    public CompoundTag getCompound(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag t ? t : new CompoundTag(); }

    public int getInt(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.getAsInt() : 0; }

    public byte getElementType() { return type; }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag t : list) t.write(output);
    }

    /**
     * Ignores the accounter; Minecraft charges the bytes it reads to it.
     */
    static ListTag read(DataInput input, NbtAccounter accounter) throws IOException {
        ListTag tag = new ListTag();
        tag.type = input.readByte();
        int n = input.readInt();
        for (int i = 0; i < n; i++) tag.list.add(TagTypes.getType(tag.type).load(input, accounter));
        return tag;
    }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof ListTag t && t.type == type && t.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.toString(); }
}
