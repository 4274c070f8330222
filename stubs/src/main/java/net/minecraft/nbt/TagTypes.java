// Stand-in for Minecraft's TagTypes: only the members this project calls or its mixins name.
package net.minecraft.nbt;

public class TagTypes {
    public static TagType<?> getType(int id) {
        return switch (id) {
            case Tag.TAG_END -> (in, a) -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> (in, a) -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> (in, a) -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> (in, a) -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> (in, a) -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> (in, a) -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> (in, a) -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> (in, a) -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> ListTag::read;
            case Tag.TAG_COMPOUND -> CompoundTag::read;
            // Byte, int and long arrays (ids 7, 11, 12) also land here and throw, unlike
            // Minecraft, which loads them.
            default -> (in, a) -> { throw new java.io.IOException("unknown tag id " + id); };
        };
    }
}
