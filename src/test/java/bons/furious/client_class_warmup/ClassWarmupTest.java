package bons.furious.client_class_warmup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.client_class_warmup.ClassWarmup;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassWarmupTest {
    static final String DEFINED = ClassWarmupTest.class.getPackageName() + ".DefinedInWorld";

    static final class Title extends TitleScreen {
        void open() { init(); }
    }

    static void await(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(50);
    }

    static boolean recording(Field recorder) {
        try {
            return recorder.get(null) != null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aClassDefinedAfterJoiningIsListedForTheNextLaunch(@TempDir Path game) throws Exception {
        String was = System.getProperty("bons_and_furious.host.gameDir");
        System.setProperty("bons_and_furious.host.gameDir", game.toString());
        Path list = game.resolve("config/bons_and_furious/warm-classes.txt");
        try {
            ClassWarmup.enabled = false;
            new Title().open();
            new ClientPacketListener().handleLogin(null);
            new Minecraft().disconnect();
            assertFalse(Files.exists(list));

            ClassWarmup.enabled = true;
            new Title().open();
            Field recorder = ClassWarmup.class.getDeclaredField("recorder");
            recorder.setAccessible(true);
            await(20_000, () -> recording(recorder));
            new ClientPacketListener().handleLogin(null);
            Thread.sleep(300);
            Class.forName(DEFINED);
            Thread.sleep(300);
            new Minecraft().disconnect(new TitleScreen());
            await(30_000, () -> Files.exists(list));
            List<String> lines = Files.readAllLines(list);
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("fingerprint=") && l.length() == 76), lines.toString());
            assertTrue(lines.contains(DEFINED), lines.toString());
        } finally {
            if (was == null) System.clearProperty("bons_and_furious.host.gameDir");
            else System.setProperty("bons_and_furious.host.gameDir", was);
        }
    }
}

/** A class the game defines after the join: named only by string and no member of the test, so nothing loads it earlier. */
final class DefinedInWorld {
}
