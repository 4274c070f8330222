// Stand-in for Minecraft's CompoundTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * getInt and getBoolean read only IntTag and ByteTag, where the game accepts any numeric tag; read
 * itself keeps no depth or size account; toString prints map form, not the game's SNBT.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public int getInt(String key) { return tags.get(key) instanceof IntTag t ? t.getAsInt() : 0; }

    public boolean getBoolean(String key) { return tags.get(key) instanceof ByteTag t && t.getAsByte() != 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.getAsString() : ""; }

    public ListTag getList(String key, int type) { return tags.get(key) instanceof ListTag t && (t.size() == 0 || t.getElementType() == type) ? t : new ListTag(); }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte id; (id = input.readByte()) != TAG_END; ) {
            String key = input.readUTF();
            tag.put(key, TagTypes.getType(id).load(input, accounter));
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof CompoundTag t && t.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return tags.toString(); }
}
