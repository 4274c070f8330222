package bons.furious.patch.cucumber_coo49;

import java.io.File;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;

/**
 * Remembers that {@code cucumber-tags.json} could not be read, keyed by the file's existence, kind,
 * modification time and length, so that later lookups can be answered without reading it again
 * until the file changes.
 */
public final class CucumberTagFiles {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.cucumberTagFileFailureMemo", "true"));

    /** Lookups answered from the remembered failure without reading the file. */
    public static long answered;

    /** Times a failed read was remembered. */
    public static long remembered;

    /** The state of the file as seen before a read. */
    private record Stat(boolean exists, boolean isFile, long modified, long length) {
        static Stat of(File f) {
            return new Stat(f.exists(), f.isFile(), f.lastModified(), f.length());
        }
    }

    /** Set by {@link #knownFailure} and read once by {@link #readFailed} on the same thread. */
    private static final ThreadLocal<Stat> BEFORE = new ThreadLocal<>();

    /** The state of the file whose read last failed, or {@code null}. */
    private static volatile Stat failed;

    private static volatile boolean announced;

    private CucumberTagFiles() {}

    /**
     * Asked before the read. {@code true} means the file is unchanged since a read of it failed.
     * A {@code false} return leaves {@link #BEFORE} set for {@link #readFailed}.
     */
    public static boolean knownFailure() {
        if (!enabled) {
            return false;
        }
        var now = Stat.of(FMLPaths.CONFIGDIR.get().resolve("cucumber-tags.json").toFile());
        var bad = failed;
        if (bad != null && bad.equals(now)) {
            answered++;
            return true;
        }
        BEFORE.set(now);
        return false;
    }

    /**
     * Called after a failed read: remembers the file's state from before the read, unless the file
     * did not exist or was not a regular file then.
     */
    public static void readFailed() {
        if (!enabled) {
            return;
        }
        var before = BEFORE.get();
        BEFORE.remove();
        if (before == null || !before.exists || !before.isFile) {
            return;
        }
        failed = before;
        remembered++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: cucumber_tag_file_failure_memo:"
                    + " cucumber-tags.json could not be read; until it changes, unmapped tags answer"
                    + " AIR without reading it again (one error line instead of one per tag)");
        }
    }

    /** Forgets the remembered failure. */
    public static void forget() {
        failed = null;
    }
}
