package bons.furious.patch.beardifier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.NoiseChunk;

/**
 * The census of the empty-Beardifier marker (worldgen_empty_beardifier_marker), read by name by
 * code that relies on it: armed only when Beardifier carries {@link EmptyFillBeardifier} and
 * NoiseChunk carries {@link NoiseChunkFillState}, that is when the marker's mixins are in place.
 */
public final class EmptyBeardifiers {

    private EmptyBeardifiers() {}

    public static Census census() {
        List<String> absent = new ArrayList<>();
        if (!EmptyFillBeardifier.class.isAssignableFrom(Beardifier.class)) absent.add("Beardifier does not implement EmptyFillBeardifier");
        if (!NoiseChunkFillState.class.isAssignableFrom(NoiseChunk.class)) absent.add("NoiseChunk does not implement NoiseChunkFillState");
        return absent.isEmpty() ? new Census(true, "armed")
                : new Census(false, String.join(" and ", absent) + " (the marker's mixins are not installed)");
    }

    /** Whether the marker is armed, and if not, what is absent. */
    public record Census(boolean armed, String detail) {}
}
