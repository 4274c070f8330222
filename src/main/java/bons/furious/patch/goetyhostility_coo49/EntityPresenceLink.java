package bons.furious.patch.goetyhostility_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches into vanilla_entity_walk_skip's EntityWalks without importing it. At compile time
 * nothing exists beyond these two method signatures; at runtime they resolve by name, and if they
 * do not, MARK_UNUSED stays null and markUnused answers false, so each switch in this group runs
 * the vanilla line it stood in for.
 */
final class EntityPresenceLink {

    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        // Both handles stay null until both lookups succeed, so markUnused is never live without a
        // matching unmark.
        MethodHandle markUnusedHandle = null;
        MethodHandle unmarkHandle = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Loaded without initialising it; a missing class or method lands in the catch and
            // leaves this group on the stock code.
            Class<?> walks = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false,
                EntityPresenceLink.class.getClassLoader());
            MethodHandle unused = lookup.findStatic(walks, "markUnused",
                MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            MethodHandle clear = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
            markUnusedHandle = unused;
            unmarkHandle = clear;
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: cannot reach vanilla_entity_walk_skip ({}); the switches of group"
                    + " goetyhostility_coo49 run the stock code", t.toString());
        }
        MARK_UNUSED = markUnusedHandle;
        UNMARK = unmarkHandle;
    }

    private EntityPresenceLink() {}

    static boolean markUnused(String key, Object level, Class<?> base) {
        try {
            // invokeExact needs the call-site types to match the looked-up type exactly (boolean;
            // String, Object, Class). Any failure answers false, meaning not marked.
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(key, level, base);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {}
    }
}
