// Part of the stand-in for NeoForge's loader: Mixin's logger, writing to stderr (stdout belongs to the start's report and to Surefire).
package net.neoforged.fml.loading.standin;

import net.neoforged.fml.loading.StandInLoader;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public final class StandInLogger extends LoggerAdapterAbstract {
    /** {@code -Dbons_and_furious.host.log=INFO} (or DEBUG, ...) shows more; warnings and errors always show. */
    private static final Level SHOWN = shown();

    private static Level shown() {
        try {
            return Level.valueOf(System.getProperty("bons_and_furious.host.log", "WARN").trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return Level.WARN;
        }
    }

    public static String level() {
        return SHOWN.name();
    }

    /** Whether stack traces of the host's own errors are shown (log level DEBUG or finer). */
    public static boolean verbose() {
        return SHOWN.compareTo(Level.DEBUG) >= 0;
    }

    public StandInLogger(String id) {
        super(id);
    }

    @Override
    public String getType() {
        return "stderr";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        FormattedMessage m = new FormattedMessage(message, params);
        log(level, m.getMessage(), m.getThrowable());
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (level.compareTo(Level.WARN) <= 0 && this != StandInLoader.LOG) {
            Journal.logged(level.compareTo(Level.ERROR) <= 0, getId(), message, t);
        }
        if (level.compareTo(SHOWN) <= 0) {
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
