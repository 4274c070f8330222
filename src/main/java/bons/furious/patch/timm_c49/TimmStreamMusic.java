package bons.furious.patch.timm_c49;

import net.minecraft.resources.ResourceLocation;

/**
 * TIMM {@code timm_stream_music}: TIMM's music sounds, those in its own {@code timm} namespace, are
 * streamed instead of being loaded whole into memory.
 */
public final class TimmStreamMusic {

    /** TIMM's mod id, the namespace of its sounds. */
    static final String NAMESPACE = "timm";

    /** Kill switch. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.timmStreamMusic", "true"));

    private TimmStreamMusic() {}

    /** Whether the sound at {@code location} streams; one already streaming stays so. */
    public static boolean shouldStream(boolean currentStream, ResourceLocation location) {
        return currentStream || enabled && location != null && NAMESPACE.equals(location.getNamespace());
    }
}
