package bons.furious.patch.jei_menu_weak;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A membership set for JEI's menus without a menu type. Menus whose class keeps Object's equals
 * and hashCode are held weakly, so they no longer keep their player and level alive; all others
 * are held in a plain set.
 */
public final class WeakMenuSet {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Default on; the system property can turn it off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.jeiUnsupportedMenuWeakSet", "true"));

    /** Maintain a strong shadow copy of the set and cross-check every lookup - off by default. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.jeiUnsupportedMenuWeakSet.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Whether the class keeps Object's equals and hashCode, so that holding its instances in a
     * weak map keeps membership by identity.
     */
    private static final ClassValue<Boolean> IDENTITY_EQUALITY = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod also finds inherited public methods, so Object as the declaring class
                // means neither method is overridden.
                return type.getMethod("equals", Object.class).getDeclaringClass() == Object.class
                    && type.getMethod("hashCode").getDeclaringClass() == Object.class;
            } catch (NoSuchMethodException | SecurityException e) {
                // If the lookup fails, the class is treated as having its own equality and goes to
                // the strong set.
                return false;
            }
        }
    };

    private static volatile boolean announced;
    /**
     * WeakHashMap compares keys with equals and hashCode, so only identity-equal classes are put
     * here; their entries drop out once the menu is collected.
     */
    private final WeakHashMap<Object, Boolean> weak = new WeakHashMap<>();
    private Set<Object> strong;

    /** Maintained only in shadow mode, for cross-checking. */
    private Set<Object> shadowCopy;

    public boolean contains(Object menu) {
        // A collected menu is no longer reported as a member, and size() shrinks with it.
        boolean answer = weak.containsKey(menu) || (strong != null && strong.contains(menu));
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            boolean stock = shadowCopy != null && shadowCopy.contains(menu);
            if (stock != answer) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20) {
                    LOGGER.warn("Bons and Furious: jei_unsupported_menu_weak_set shadow mismatch for {}: stock {}, ours {}",
                        menu.getClass().getName(), stock, answer);
                }
            }
        }
        return answer;
    }

    public boolean add(Object menu) {
        if (SHADOW) {
            if (shadowCopy == null) {
                shadowCopy = new HashSet<>();
            }
            shadowCopy.add(menu);
        }
        announce();
        if (IDENTITY_EQUALITY.get(menu.getClass())) {
            // Returns true only when the menu was not already present, as Set.add does.
            return weak.put(menu, Boolean.TRUE) == null;
        }
        if (strong == null) {
            // Created only when the first menu with its own equality arrives.
            strong = new HashSet<>();
        }
        return strong.add(menu);
    }

    /** The number of menus currently held. */
    public int size() {
        return weak.size() + (strong == null ? 0 : strong.size());
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: jei_unsupported_menu_weak_set applies "
                + "(JEI's set of menus without a menu type no longer keeps old players and worlds alive)");
        }
    }
}
