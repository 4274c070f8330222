/*
 * Checks that a Configuration loaded repeatedly while the server is starting keeps the text of its
 * first read. Once the server reports ready, the same config reads the disk again. isReady is
 * driven through a one-element array so the anonymous subclass sees changes.
 * handleServerAboutToStart is called before loading, and handleServerStopped runs in finally.
 */
package bons.furious.endertech_start_reads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.endertech.minecraft.forge.configs.Configuration;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartReadsTest {
    @Test
    void configsAreReadOnceWhileTheServerStarts(@TempDir Path dir) throws IOException {
        File file = dir.resolve("mod/settings.cfg").toFile();
        // Creates the mod directory inside the temporary dir before the first write.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "first");
        boolean[] ready = {false};
        MinecraftServer server = new MinecraftServer() {
            @Override
            public boolean isReady() { return ready[0]; }
        };
        ServerLifecycleHooks.handleServerAboutToStart(server);
        try {
            Configuration config = new Configuration(file);
            config.load();
            Files.writeString(file.toPath(), "second");
            // The second load happens while isReady is still false, so it must not pick up
            // "second".
            config.load();
            assertEquals("first", config.text); // the kept bytes, not the disk
            ready[0] = true; // outside the start every load reads the disk
            config.load();
            assertEquals("second", config.text);
        } finally {
            ServerLifecycleHooks.handleServerStopped(server);
        }
    }
}
