package bons.furious.patch.createsolar_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A one-entry memo for the {@code Class.forName} and {@code Class.getMethod} lookups in
 * Create: Solar Powered's goggles check. The original operation runs on a miss; a hit
 * returns the cached result, and a cached {@link NoSuchMethodException} is thrown again
 * as a {@link Miss}.
 */
public final class GogglesMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * The memo is on unless this property is "false" in any letter case; any other value, or none,
     * leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createsolarGogglesReflectionMemo", "true"));

    private static volatile boolean announced;

    // [String name, Class<?> result] and [Class<?> owner, String name, Class<?>[] params, Object result];
    // the objects are replaced as a whole, so a partial read of one is never seen.
    private static volatile Object[] lastClass;
    private static volatile Object[] lastMethod;

    private GogglesMemo() {}

    /**
     * The cached stand-in for a {@link NoSuchMethodException}: the same type and message,
     * without a stack trace.
     */
    static final class Miss extends NoSuchMethodException {
        Miss(String message) {
            super(message);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }

    public static Class<?> forName(String name, Operation<Class<?>> original) {
        Object[] hit = lastClass;
        // Only one name is held, and a different name replaces it. hit[0] is never null because
        // only non-null names are stored.
        if (hit != null && hit[0].equals(name)) {
            return (Class<?>) hit[1];
        }
        Class<?> resolved = original.call(name);
        // Null names and null results are not cached, so those calls always reach the original.
        if (resolved != null && name != null) {
            lastClass = new Object[] {name, resolved};
        }
        return resolved;
    }

    public static Method getMethod(Class<?> owner, String name, Class<?>[] parameterTypes, Operation<Method> original) {
        Object[] hit = lastMethod;
        if (hit != null
                && hit[0] == owner
                && hit[1].equals(name)
                && Arrays.equals((Object[]) hit[2], parameterTypes)) {
            announce();
            if (hit[3] instanceof Method cached) {
                return cached;
            }
            throw sneaky((Throwable) hit[3]);
        }
        try {
            Method resolved = original.call(owner, name, parameterTypes);
            if (resolved != null && owner != null && name != null && parameterTypes != null) {
                // The array is cloned so that a caller later changing its own array cannot change
                // the cached key.
                lastMethod = new Object[] {owner, name, parameterTypes.clone(), resolved};
            }
            return resolved;
        } catch (Throwable failure) {
            // Only NoSuchMethodException is remembered; any other failure is rethrown and the next
            // call tries the lookup again.
            if (failure instanceof NoSuchMethodException && owner != null && name != null && parameterTypes != null) {
                lastMethod = new Object[] {owner, name, parameterTypes.clone(), new Miss(failure.getMessage())};
            }
            throw sneaky(failure);
        }
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: createsolar_goggles_reflection_memo applies (Create: Solar Powered's goggles lookup is resolved once)");
        }
    }

    @SuppressWarnings({"unchecked"})
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
