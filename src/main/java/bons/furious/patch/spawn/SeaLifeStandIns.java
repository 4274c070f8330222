/*
 * Keeps two shared static objects, a Random with the fixed seed 0 and a Vector2f starting at (0,
 * 0), for reuse.
 */
package bons.furious.patch.spawn;

import java.util.Random;

import org.joml.Vector2f;

/**
 * Shared stand-in objects.
 */
public final class SeaLifeStandIns {
    /**
     * One instance serves every caller, so its seeded sequence is shared rather than restarted per
     * use.
     */
    public static final Random UNUSED_RANDOM = new Random(0L);
    public static final Vector2f MOVE_APPLIED = new Vector2f();

    private SeaLifeStandIns() {}
}
