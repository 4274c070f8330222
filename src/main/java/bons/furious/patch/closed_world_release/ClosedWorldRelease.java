package bons.furious.patch.closed_world_release;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * closed_world_reference_release: static caches that keep a client world reachable are cleared when
 * that world closes.
 *
 * <p>The only owner is Citadel's entity link button, whose static renderedEntities map is cleared.
 * The owner is found by name and only when its class is already loaded.</p>
 */
public final class ClosedWorldRelease {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Enabled unless the property is "false" in any case, so a missing property means on. Volatile
     * so a runtime change reaches the thread that closes worlds.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.closedWorldReferenceRelease", "true"));

    /**
     * Off unless the property is "true" in any case. In shadow mode entries are counted and logged
     * but no map is cleared.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.closedWorldReferenceRelease.shadow");

    /** Shadow mode: closed worlds seen. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow mode: references found that would have been released. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Citadel: entries found, released unless in shadow mode. */
    public static final AtomicLong CITADEL = new AtomicLong();

    static final String CITADEL_LINK = "com.github.alexthe666.citadel.client.gui.EntityLinkButton";

    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    private static final Set<String> ANNOUNCED = ConcurrentHashMap.newKeySet();

    /**
     * Resolved once when the class loads. Null means loaded() falls back to Class.forName without
     * initialization.
     */
    private static final Method LOADED_CLASS = loadedClassMethod();

    private ClosedWorldRelease() {}

    /** The client is about to clear a world. */
    public static void clientLevelClosing(Object level) {
        if (!enabled) return;
        pass();
        part(CITADEL_LINK, ClosedWorldRelease::citadelLinks);
    }

    private static void pass() {
        if (SHADOW) SHADOW_CHECKS.incrementAndGet();
    }

    /** One owner's release, isolated. A failure leaves that owner alone until restart. */
    private static void part(String owner, Part p) {
        // A failed owner stays skipped for the rest of the session.
        if (FAILED.contains(owner)) return;
        try {
            int n = p.run();
            // ANNOUNCED.add is true only the first time, so each owner logs at most once however
            // many worlds close.
            if (n > 0 && ANNOUNCED.add(owner)) {
                LOGGER.info("Bons and Furious: closed_world_reference_release {} {} reference{} to a closed world kept by {}",
                        SHADOW ? "found (shadow mode, nothing released)" : "released", n, n == 1 ? "" : "s", owner);
            }
            if (SHADOW && n > 0) SHADOW_MISMATCHES.addAndGet(n);
        } catch (Throwable t) {
            FAILED.add(owner);
            LOGGER.warn("Bons and Furious: closed_world_reference_release leaves {} alone until the game is restarted ({})",
                    owner, t.toString());
        }
    }

    /** Clears Citadel's static renderedEntities map and returns how many entries it held. */
    private static int citadelLinks() throws ReflectiveOperationException {
        Class<?> c = loaded(CITADEL_LINK);
        if (c == null) return 0;
        Map<?, ?> map = staticMap(c, "renderedEntities");
        if (map == null || map.isEmpty()) return 0;
        // The size is taken before clearing and counted in CITADEL even in shadow mode.
        int n = map.size();
        if (!SHADOW) map.clear();
        CITADEL.addAndGet(n);
        return n;
    }

    /** Reads a static Map field; throws when the field is not one. */
    private static Map<?, ?> staticMap(Class<?> owner, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        // A field of the wrong kind throws, so part() marks Citadel failed instead of trying again
        // on every close.
        if (!Modifier.isStatic(f.getModifiers()) || !Map.class.isAssignableFrom(f.getType())) {
            throw new NoSuchFieldException(owner.getName() + "." + name + " is not a static Map");
        }
        // The field may be private. A null field value gives null, which citadelLinks treats as
        // nothing to release.
        f.setAccessible(true);
        return (Map<?, ?>) f.get(null);
    }

    /**
     * Null when the class is not found. Under modlauncher only an already loaded class is returned;
     * elsewhere the class is looked up without initializing it.
     */
    static Class<?> loaded(String name) throws ReflectiveOperationException {
        ClassLoader loader = ClosedWorldRelease.class.getClassLoader();
        if (LOADED_CLASS != null) {
            return (Class<?>) LOADED_CLASS.invoke(loader, name);
        }
        try {
            // initialize=false keeps the class's static initializer from running here.
            // LinkageError covers a class that is present but cannot be linked.
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** Modlauncher's getLoadedClass, or null outside its TransformingClassLoader. */
    private static Method loadedClassMethod() {
        ClassLoader loader = ClosedWorldRelease.class.getClassLoader();
        if (loader == null
                || !loader.getClass().getName().equals("cpw.mods.modlauncher.TransformingClassLoader")) {
            return null;
        }
        try {
            Method m = loader.getClass().getMethod("getLoadedClass", String.class);
            // The return type check rejects a same-named method that does not return a Class.
            return m.getReturnType() == Class.class ? m : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The owners this release covers. */
    public static List<String> owners() {
        return List.of(CITADEL_LINK);
    }

    private interface Part {
        /**
         * Declared to throw Throwable so any failure reaches the catch in part().
         */
        int run() throws Throwable;
    }
}
