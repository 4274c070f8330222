package bons.furious.patch.mcreator_pv_c49;

import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shares one default {@code PlayerVariables} instance per class between the rewritten read sites,
 * instead of building a fresh one on every read.
 *
 * <p>Each class gets a {@link MutableCallSite} that points either at the shared instance or back
 * at the constructor, depending on {@link #enabled}. In shadow mode every read builds a fresh
 * default and compares the read field against the shared one.
 */
public final class SharedDefaults {
    private SharedDefaults() {
    }

    static final class Site {
        final MutableCallSite site;
        final MethodHandle shared;
        final MethodHandle fresh;
        final Object instance;

        Site(MutableCallSite site, MethodHandle shared, MethodHandle fresh, Object instance) {
            this.site = site;
            this.shared = shared;
            this.fresh = fresh;
            this.instance = instance;
        }
    }

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static final String KEY = "mcreator_shared_default_player_variables";

    /**
     * Only the literal "false", in any case, turns sharing off. A missing, empty or other value
     * keeps it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mcreatorSharedDefaultPlayerVariables", "true"));
    /**
     * Boolean.getBoolean is true only when the property equals "true" ignoring case, so shadow
     * mode is off by default.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mcreatorSharedDefaultPlayerVariables.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong(), SHADOW_MISMATCHES = new AtomicLong(), LINKED = new AtomicLong();
    private static final MethodHandle SHADOW_CHECK;

    private static final Map<Class<?>, Site> SITES = new ConcurrentHashMap<>();
    /**
     * These flags are checked and set without a lock, so they only approximately keep each message
     * to one line.
     */
    private static volatile boolean announced, warned;

    static {
        try {
            var mh = java.lang.invoke.MethodHandles.lookup();
            SHADOW_CHECK = mh.findStatic(SharedDefaults.class, "shadow",
                    java.lang.invoke.MethodType.methodType(Object.class, Site.class, Field.class));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * {@code invokedynamic} bootstrap: the call site of a rewritten host read.
     * {@code type} is {@code ()PV}: the return type is the {@code PlayerVariables} class whose
     * default we share. {@code name} is the field being read (optionally prefixed {@code pv_}),
     * used only by shadow mode.
     */
    public static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name,
                                                      java.lang.invoke.MethodType type) throws Throwable {
        Class<?> pv = type.returnType();
        // This is resolved before the try so the catch can fall back to it. If the class has no
        // accessible no-arg constructor, bootstrap itself throws.
        MethodHandle fresh = caller.findConstructor(pv, java.lang.invoke.MethodType.methodType(void.class)).asType(type);

        try {
            Site s = site(pv, fresh);
            LINKED.incrementAndGet();
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (MCreator player-variable reads share one default per mod instead of allocating one per read){}", KEY, SHADOW ? " - shadow verification on" : "");
            }
            if (SHADOW) {
                Field f = pv.getField(
                        name.startsWith("pv_") ? name.substring(3) : name);
                // Shadow sites are constant and never use the mutable site, so setEnabled does not
                // change them and every read still allocates.
                return new ConstantCallSite(java.lang.invoke.MethodHandles.insertArguments(SHADOW_CHECK, 0, s, f).asType(type));
            }
            return s.site;
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                LOGGER.warn("Bons and Furious: {} could not link a read of {} ({}); that site builds its default as before", KEY, pv.getName(), t.toString());
            }
            // Here each read keeps building its own default, and setEnabled never retargets this
            // site.
            return new ConstantCallSite(fresh);
        }
    }

    private static Site site(Class<?> pv, MethodHandle fresh) throws Throwable {
        Site s = SITES.get(pv);
        if (s != null) return s;
        // Double-checked, so each class gets exactly one shared instance even when bootstraps
        // race.
        synchronized (SharedDefaults.class) {
            s = SITES.get(pv);
            if (s != null) return s;
            // The instance is built even while disabled, so sharedOf is non-null for every linked
            // class whatever the switch says.
            Object instance = fresh.invoke();
            MethodHandle shared = MethodHandles.constant(pv, instance);
            MutableCallSite site = new MutableCallSite(java.lang.invoke.MethodType.methodType(pv));
            // A new site follows the switch as it stands when the site is created.
            site.setTarget(enabled ? shared : fresh);
            s = new Site(site, shared, fresh, instance);
            SITES.put(pv, s);
            return s;
        }
    }


    public static synchronized void setEnabled(boolean on) {
        enabled = on;
        MutableCallSite[] all = new MutableCallSite[SITES.size()];
        int i = 0;
        for (Site s : SITES.values()) {
            s.site.setTarget(on ? s.shared : s.fresh);
            // The array is sized before iterating, and the guard keeps a site added meanwhile from
            // overflowing it. Such a site is retargeted but not synced.
            if (i < all.length) all[i++] = s.site;
        }
        // Sync all retargeted sites in one batch rather than one call per site.
        if (i > 0) MutableCallSite.syncAll(i == all.length ? all : java.util.Arrays.copyOf(all, i));
    }

    /**
     * The default object we share with a {@code PlayerVariables} read site, or {@code null} if none.
     */
    public static Object sharedOf(Class<?> pv) {
        Site s = SITES.get(pv);
        return s == null ? null : s.instance;
    }

    /**
     * Shadow-mode target: builds a fresh default, compares the read field with the shared
     * default's, logs the first mismatches, and hands the fresh instance to the read site.
     */
    private static Object shadow(Site s, Field f) throws Throwable {
        // The site receives this fresh object, so shadow mode behaves as if nothing were shared.
        Object fresh = s.fresh.invoke(); // not the shared one
        SHADOW_CHECKS.incrementAndGet();
        Object a = f.get(s.instance), b = f.get(fresh);
        // Raw bits make NaN equal NaN but 0.0 differ from -0.0. A reference field matches only if
        // both defaults hold the same object, for example both null.
        boolean same = f.getType() == float.class ? Float.floatToRawIntBits((Float) a) == Float.floatToRawIntBits((Float) b)
                : f.getType() == double.class ? Double.doubleToRawLongBits((Double) a) == Double.doubleToRawLongBits((Double) b)
                : f.getType().isPrimitive() ? a.equals(b)
                : a == b;   // reference fields compare by identity
        // The counter keeps counting, but only the first 20 mismatches are logged.
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20)
            LOGGER.warn("Bons and Furious: {} shadow mismatch: {}.{} is {} in the shared default but {} in a fresh one",
                    KEY, f.getDeclaringClass().getName(), f.getName(), a, b);
        return fresh;
    }

}
