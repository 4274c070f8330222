package bons.furious.patch.fancymenu_files_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.util.file.LocalSourcePathResolver;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pure logic behind the mixin in this package. [FURIOUS]
 *
 * <p>Remembers FancyMenu's answer for a local source path string until FancyMenu reloads. Memo
 * keys are exact strings. Only non-null answers are kept. Once the map holds {@link #CAP}
 * entries, new strings are resolved but not inserted; strings already in the map still refresh
 * their entry. A reload bumps the epoch, which makes every kept answer stale.
 */
public final class LocalSourceMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The rollback hook; read on every resolve call. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.fancymenuLocalSourceMemo", "true"));

    /** The kept answer, stamped with the reload generation that produced it. */
    public record Kept(long epoch, LocalSourcePathResolver.ResolvedPath path) {}

    /** Most distinct strings kept in one memo. */
    static final int CAP = 4096;

    private static volatile long epoch;
    public static volatile long hits, misses;

    private static volatile boolean announced;

    private LocalSourceMemo() {}

    /** FancyMenu's resolution, called through {@code original} on a miss and not at all on a hit. */
    public static LocalSourcePathResolver.ResolvedPath resolve(ConcurrentHashMap<String, Kept> memo,
                                                               String rawPath,
                                                               Operation<LocalSourcePathResolver.ResolvedPath> original) {
        // When switched off, or given a null path or a null memo, the original runs every time and
        // nothing is counted or stored.
        if (!enabled || rawPath == null || memo == null) return original.call(rawPath);
        // The epoch is read once, before resolving. An answer stored under it goes stale if a
        // reload lands during the original call.
        long now = epoch;
        Kept kept = memo.get(rawPath);
        // An entry from an earlier epoch counts as a miss. It stays in the map until the put below
        // overwrites it.
        if (kept != null && kept.epoch() == now) { hits++; return kept.path(); }
        misses++;
        // A null answer is never stored, so that string is resolved again on every call.
        LocalSourcePathResolver.ResolvedPath resolved = original.call(rawPath);
        // Re-resolves refresh their own entry; only brand-new strings stop at the cap.
        if (resolved != null && (kept != null || memo.size() < CAP)) {
            memo.put(rawPath, new Kept(now, resolved));
        }
        // Logged on the first miss, whether or not anything was stored.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fancymenu_local_source_memo applies (FancyMenu's local sources are resolved once until FancyMenu reloads)");
        }
        return resolved;
    }

    /** Marks every kept answer as stale. */
    public static void reloaded() { epoch++; }
}
