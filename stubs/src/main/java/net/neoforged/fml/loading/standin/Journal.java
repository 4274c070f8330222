// Part of the stand-in for NeoForge's loader: what the host saw while loading the mixins, for the start's report.
package net.neoforged.fml.loading.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.fml.loading.StandInLoader;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.mixin.transformer.throwables.InvalidMixinException;

public final class Journal {
    /** A mixin config as served: its mixins for this side (full names), and those for the other side. */
    public record Config(String name, String pkg, String plugin, List<String> mixins, List<String> otherSide) {}

    /** Something that went wrong, about a subject: a mixin, a config, a class, or the host. */
    public record Failure(String subject, String message, Throwable error) {
        public String text() {
            StringBuilder b = new StringBuilder(message);
            for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
                b.append('\n').append(t);
                if (t instanceof InvalidMixinException e && e.getMixin() != null) b.append(" [").append(e.getMixin().getClassName()).append(']');
            }
            return b.toString();
        }
    }

    private static final Map<String, Config> CONFIGS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Set<String> BOUND = ConcurrentHashMap.newKeySet();
    /** mixin -> target (or "*" for the whole mixin) -> who withdrew it. */
    private static final Map<String, Map<String, String>> WITHDRAWN = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> APPLIED = new ConcurrentHashMap<>();
    private static final Map<String, Throwable> CLASS_ERRORS = new ConcurrentHashMap<>();
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();
    private static final List<Failure> FAILURES = new CopyOnWriteArrayList<>();
    private static final List<String> WARNINGS = new CopyOnWriteArrayList<>();

    private Journal() {}

    static void config(Config config) {
        CONFIGS.put(config.name(), config);
    }

    /** The served config of this package that no plugin wrapper has claimed yet. */
    static Config bind(String pkg) {
        String p = pkg.endsWith(".") ? pkg.substring(0, pkg.length() - 1) : pkg;
        synchronized (CONFIGS) {
            for (Config c : CONFIGS.values()) if (c.pkg().equals(p) && BOUND.add(c.name())) return c;
        }
        return null;
    }

    static void withdraw(String mixin, String target, String by) {
        WITHDRAWN.computeIfAbsent(mixin, k -> new ConcurrentHashMap<>()).putIfAbsent(target, by);
    }

    static void applied(String mixin, String target) {
        APPLIED.computeIfAbsent(mixin, k -> ConcurrentHashMap.newKeySet()).add(target);
    }

    public static void fail(String subject, Throwable error) {
        FAILURES.add(new Failure(subject, subject + " failed", error));
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        StandInLoader.LOG.log(Level.ERROR, subject + " failed: " + root, StandInLogger.verbose() ? error : null);
    }

    public static void classFailed(String className, Throwable error) {
        CLASS_ERRORS.putIfAbsent(className, error);
        fail(className, error);
    }

    public static Throwable classError(String className) {
        return CLASS_ERRORS.get(className);
    }

    static void missing(String className) {
        MISSING.add(className);
    }

    static void logged(boolean error, String logger, String message, Throwable t) {
        if (error) FAILURES.add(new Failure("log " + logger, message, t));
        else WARNINGS.add(message + (t == null ? "" : " " + t));
    }

    static List<Config> configs() {
        synchronized (CONFIGS) {
            return new ArrayList<>(CONFIGS.values());
        }
    }

    static Map<String, String> withdrawals(String mixin) {
        return WITHDRAWN.getOrDefault(mixin, Map.of());
    }

    static Set<String> appliedTo(String mixin) {
        return APPLIED.getOrDefault(mixin, Set.of());
    }

    static boolean isMissing(String className) {
        return MISSING.contains(className);
    }

    static List<Failure> failures() {
        return List.copyOf(FAILURES);
    }

    static List<String> warnings() {
        return List.copyOf(WARNINGS);
    }
}
