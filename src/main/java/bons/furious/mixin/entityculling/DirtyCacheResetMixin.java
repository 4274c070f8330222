package bons.furious.mixin.entityculling;

import com.logisticscraft.occlusionculling.cache.ArrayOcclusionCache;

import java.util.Arrays;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Rewrites {@link ArrayOcclusionCache} to track which cache bytes were written, so that
 * {@link #resetCache()} only re-zeroes those bytes instead of clearing the whole array.
 * When more bytes were touched than the dirty list can hold, the reset falls back to a
 * full {@code Arrays.fill()}.
 */
@Mixin(value = ArrayOcclusionCache.class, remap = false)
public abstract class DirtyCacheResetMixin {

    @Shadow @Final private byte[] cache;
    @Shadow @Final private int reachX2;
    @Shadow private int positionKey;
    @Shadow private int entry;
    @Shadow private int offset;

    /** Capacity of the dirty list. */
    @Unique private static final int BONS$MAX_DIRTY = 8192;
    /** Byte indices written since the last reset. */
    @Unique private final int[] bons$dirty = new int[BONS$MAX_DIRTY];
    /**
     * Stays at or below BONS$MAX_DIRTY; entries past it are never read.
     */
    @Unique private int bons$dirtyCount;
    /**
     * Once set, further marks are ignored until the next reset.
     */
    @Unique private boolean bons$overflow;

    @Unique
    private void bons$mark(final int index) {
        // Only a byte's first write since the last reset needs recording.
        if (this.cache[index] != 0 || this.bons$overflow) {
            return;
        }

        // The list is full, so this write cannot be recorded.
        if (this.bons$dirtyCount == BONS$MAX_DIRTY) {
            // Too many bytes to track; fall back to the full clear.
            this.bons$overflow = true;
        } else {
            this.bons$dirty[this.bons$dirtyCount++] = index;
        }
    }

    /**
     * @reason Only zero what was written
     */
    @Overwrite
    public void resetCache() {
        // Overflow means some written bytes are not listed, so only a full clear is correct.
        if (this.bons$overflow) {
            Arrays.fill(this.cache, (byte) 0);
        } else {
            final byte[] cells = this.cache;
            final int[] dirty = this.bons$dirty;
            final int count = this.bons$dirtyCount;

            for (int i = 0; i < count; i++) {
                cells[dirty[i]] = (byte) 0;
            }
        }

        // Clearing both restores the invariant. Old list entries need no zeroing because the count
        // hides them.
        this.bons$dirtyCount = 0;
        this.bons$overflow = false;
    }

    /**
     * @reason Record the written byte for {@link #resetCache()}
     */
    @Overwrite
    public void setVisible(final int x, final int y, final int z) {
        // Each byte holds four positions at two bits each. For example, reachX2 = 4 and (1, 2, 3)
        // give key 57, entry 14 and offset 2: the visible bit is 2 and the hidden bit is 3.
        this.positionKey = x + y * this.reachX2 + z * this.reachX2 * this.reachX2;
        this.entry = this.positionKey / 4;
        this.offset = (this.positionKey % 4) * 2;
        // Must come before the OR below, or the byte is already nonzero and is never recorded.
        bons$mark(this.entry);
        this.cache[this.entry] |= (byte) (1 << this.offset);
    }

    /**
     * @reason Record the written byte for {@link #resetCache()}
     */
    @Overwrite
    public void setHidden(final int x, final int y, final int z) {
        this.positionKey = x + y * this.reachX2 + z * this.reachX2 * this.reachX2;
        this.entry = this.positionKey / 4;
        this.offset = (this.positionKey % 4) * 2;
        bons$mark(this.entry);
        this.cache[this.entry] |= (byte) (1 << (this.offset + 1));
    }

    /**
     * @reason Dirty-track the lookup hit
     */
    @Overwrite
    public void setLastVisible() {
        // Uses the entry and offset left by the last set or lookup, so one of those must run
        // first.
        bons$mark(this.entry);
        this.cache[this.entry] |= (byte) (1 << this.offset);
    }

    /**
     * @reason Dirty-track the lookup hit
     */
    @Overwrite
    public void setLastHidden() {
        bons$mark(this.entry);
        // Addition binds tighter than the shift, so this sets bit offset + 1, the hidden bit.
        this.cache[this.entry] |= (byte) (1 << this.offset + 1);
    }
}
