package bons.furious.patch.xaerolib_c49;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An edit epoch: {@code enter} and {@code exit} bracket an edit block, and each completed
 * block advances the epoch. Consumers keep a memo only while the epoch reads the same
 * before and after its use.
 */
public final class XaeroLibEpoch {
    /**
     * Bits 20 and up: the epoch; bits 0..19: the count of edit blocks in flight.
     */
    public static final AtomicLong STATE = new AtomicLong();

    private XaeroLibEpoch() {
    }

    public static void enter() {
        // With state 0, enter gives 1. The matching exit adds 2^20 - 1, giving 2^20: epoch 1, none
        // in flight. At most 2^20 - 1 blocks may be in flight at once.
        STATE.getAndAdd(PENDING_ONE);
    }

    public static void exit() {
        STATE.getAndAdd(EPOCH_ONE - PENDING_ONE);
    }

    /**
     * The epoch when nothing edits right now, or {@code -1} while one does.
     */
    public static long stable() {
        long s = STATE.get();
        // The whole state is returned. With no edit in flight it is just the epoch bits.
        return (s & PENDING_MASK) == 0 ? s : -1;
    }

    /**
     * Whether nothing edited since {@code stable()} returned {@code e}.
     */
    public static boolean holds(long e) {
        // Compares the whole state, so an enter since stable() also breaks the hold, even before
        // its exit.
        return STATE.get() == e;
    }

    private static final long PENDING_ONE = 1;
    /**
     * These are compile-time constants, so declaring them after STATE does not affect its
     * initialization.
     */
    private static final long EPOCH_ONE = 1 << 20;
    private static final long PENDING_MASK = EPOCH_ONE - 1;
}
