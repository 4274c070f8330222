package bons.furious.patch.vanilla_chunk_codecs;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Empties the codec memos when the server stops, so a closed world's biome registry does not
 * stay in memory.
 */
final class CodecMemoLifecycle {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static volatile boolean hooked;

    private CodecMemoLifecycle() {}

    static void hook() {
        // This is double-checked locking on a volatile flag, so the listener is registered at most
        // once.
        if (hooked) return;
        synchronized (CodecMemoLifecycle.class) {
            if (hooked) return;
            // The flag is set before registering, so a failed registration is not retried and
            // warns only once.
            hooked = true;
            try {
                // LOWEST: runs after the other listeners of the stop event.
                NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                        ServerStoppedEvent.class, CodecMemoLifecycle::onServerStopped);
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: vanilla_chunk_codecs could not listen for the " +
                        "server's stop ({}); a closed world's biome registry may stay in memory",
                        t.toString());
            }
        }
    }

    static void onServerStopped(ServerStoppedEvent event) {
        // Both memos are emptied on every server stop.
        BiomeCodecMemo.forget();
        PaletteDirectNbt.forget();
    }
}
