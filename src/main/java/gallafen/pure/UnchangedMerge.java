/*
 * Tells whether copying a small compound tag's entries onto another would change nothing. It
 * accepts only primitive and string values that already exist in the current tag with the same
 * class and an equal value.
 */
package gallafen.pure;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class UnchangedMerge {
    private UnchangedMerge() {}

    public static boolean matches(CompoundTag current, CompoundTag update) {
        // Subclasses of CompoundTag are rejected outright, as are updates with more than 8
        // entries; an empty update passes every check and returns true.
        if (current.getClass() != CompoundTag.class || update.getClass() != CompoundTag.class) {
            return false;
        }
        if (update.size() > 8) {
            return false;
        }
        for (String key : update.getAllKeys()) {
            Tag value = update.get(key);
            if (value == null) return false;
            Class<?> kind = value.getClass();
            if (kind != ByteTag.class && kind != ShortTag.class && kind != IntTag.class
                    && kind != LongTag.class && kind != FloatTag.class && kind != DoubleTag.class
                    && kind != StringTag.class) {
                return false;
            }
            Tag old = current.get(key);
            // Example: current {a: ByteTag 1} with update {a: IntTag 1} fails on the class test
            // even though both hold 1, while update {a: ByteTag 1} matches.
            if (old == null || old.getClass() != kind || !old.equals(value)) {
                return false;
            }
        }
        return true;
    }
}
