package bons.furious.patch.stale_player_maps;

import java.util.Map;

/**
 * Glue layer between Celestisynth and {@link StalePlayerKeys}: hands the tracker the three player-keyed
 * animation maps of Celestisynth's {@code CSAnimator}.
 */
public final class CelestisynthMaps {
    public static final String KEY = "stale_player_map_purge_celestisynth";

    /** Switched off with {@code -Dbons_and_furious.stalePlayerMapPurgeCelestisynth=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.stalePlayerMapPurgeCelestisynth", "true"));

    private CelestisynthMaps() {}

    /**
     * All three maps share one KEY, so they get a single announce line, but each map is switched
     * off on its own failure.
     */
    public static void track(Map<?, ?> animationData, Map<?, ?> otherAnimationData, Map<?, ?> mirroredAnimationData) {
        // The lambda reads enabled on every event, so changing the field takes effect without
        // tracking the maps again.
        StalePlayerKeys.track(KEY, "Celestisynth CSAnimator.animationData", animationData,
                StalePlayerKeys.Kind.IDENTITY, StalePlayerKeys.Side.CLIENT, null, () -> enabled);
        StalePlayerKeys.track(KEY, "Celestisynth CSAnimator.otherAnimationData", otherAnimationData,
                StalePlayerKeys.Kind.IDENTITY, StalePlayerKeys.Side.CLIENT, null, () -> enabled);
        // track() ignores a null map.
        StalePlayerKeys.track(KEY, "Celestisynth CSAnimator.mirroredAnimationData", mirroredAnimationData,
                StalePlayerKeys.Kind.IDENTITY, StalePlayerKeys.Side.CLIENT, null, () -> enabled);
    }
}
