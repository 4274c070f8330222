/*
 * Checks FixedStack with capacity 3 when overfilled: it keeps the three latest pushes, oldest
 * first. An iterator opened before the overflow fails with ConcurrentModificationException, and
 * the static FixedStack.trims counter stays at 0.
 */
package bons.furious.ars_rewind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hollingsworth.arsnouveau.common.entity.debug.FixedStack;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class FixedStackTest {
    @Test
    void fullStackKeepsTheLastPushesAndFailsOpenIterators() {
        FixedStack<String> stack = new FixedStack<>(3);
        stack.push("a");
        stack.push("b");
        stack.push("c");
        Iterator<String> open = stack.iterator();
        // The counter is reset just before the overflowing pushes, so only they are measured.
        FixedStack.trims = 0;
        stack.push("d");
        stack.push("e");
        // Pushing d and e onto a full a, b, c drops a and then b, leaving c, d, e.
        assertEquals(List.of("c", "d", "e"), List.copyOf(stack));
        assertThrows(ConcurrentModificationException.class, open::next);
        assertEquals(0, FixedStack.trims); // no remove(0) loop
    }
}
