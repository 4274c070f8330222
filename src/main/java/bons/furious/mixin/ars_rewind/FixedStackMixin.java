/*
 * Overwrites FixedStack.push so that, once the stack holds maxSize items, the oldest entries are
 * dropped from the bottom. An exact FixedStack with a positive maxSize shifts its backing array in
 * one copy while holding the stack's own lock. Any other case removes index 0 repeatedly.
 */
package bons.furious.mixin.ars_rewind;

import com.hollingsworth.arsnouveau.common.entity.debug.FixedStack;

import java.util.Arrays;
import java.util.Stack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = FixedStack.class, remap = false)
public abstract class FixedStackMixin extends Stack<Object> {
    @Shadow
    private int maxSize;

    @Override
    @Overwrite
    public Object push(Object item) {
        if (((Object) this).getClass() != FixedStack.class || maxSize <= 0) {
            while (size() >= maxSize) {
                this.remove(0);
            }
            return super.push(item);
        }
        synchronized (this) {
            if (elementCount < maxSize) {
                return super.push(item);
            }
            // Example: elementCount 7 and maxSize 5 give drop 3 and keep 4. Elements 3..6 move to
            // 0..3, slots 5..6 are nulled, the item goes in slot 4, and the count becomes 5.
            int drop = elementCount - maxSize + 1;
            int keep = elementCount - drop;
            System.arraycopy(elementData, drop, elementData, 0, keep);
            Arrays.fill(elementData, keep + 1, elementCount, null);
            elementData[keep] = item;
            elementCount = keep + 1;
            modCount += drop + 1;
            return item;
        }
    }
}
