package bons.furious.guard;

import java.lang.invoke.MethodHandleInfo;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Modifier;

/// Shared lookup helpers that give the class which declares a method.
public final class Declared {

    /// Keeps the constructor private, so the helper class cannot be instantiated.
    private Declared() {
    }

    /// Returns the class which declares the method that {@code name} resolves to on {@code app}.
    public static Class<?> by(final Class<?> app, final Class<?> base, final String name, final MethodType signature) {
        // The app class is tried as lookup anchor first and base second. An anchor that fails for
        // any reason, such as module access or a method it cannot see, is skipped.
        for (final var owner : new Class<?>[] { app, base }) {
            try {
                final var lookup = MethodHandles.privateLookupIn(owner, MethodHandles.lookup());
                // revealDirect reports the class whose declaration virtual resolution on app
                // picks, not app itself.
                return lookup.revealDirect(lookup.findVirtual(app, name, signature)).getDeclaringClass();
            } catch (final Throwable ignored) {
                // Try the next anchor.
            }
        }
        // Reached only when both anchors fail. The result may be null.
        return throughParent(app, base, name, signature);
    }

    /// Finds the ancestor which declares a package-private method that the
    /// classes between it and {@code app} cannot see.
    ///
    /// Walks up the superclasses of {@code app} that extend {@code base} and stops at
    /// the first one on which the method can be looked up from {@code base}.
    ///
    /// @param app        the concrete subclass that overrides the method.
    /// @param base       the class that declares the original method.
    /// @param name       the name of the method.
    /// @param signature  the signature of the method.
    ///
    /// @return           the declaring class of that package-private method,
    ///                   or {@code null} when the method is not package-private,
    ///                   is visible to one of the classes in between, or the lookup fails.
    private static Class<?> throughParent(final Class<?> app, final Class<?> base, final String name, final MethodType signature) {
        try {
            final var lookup = MethodHandles.privateLookupIn(base, MethodHandles.lookup());
            // Starts above app because app was already tried, and stops once a superclass no
            // longer extends base.
            for (var type = app.getSuperclass(); type != null && base.isAssignableFrom(type); type = type.getSuperclass()) {
                final MethodHandleInfo found;
                try {
                    // NoSuchMethodException is not caught here; the outer catch turns it into null
                    // and ends the whole walk.
                    found = lookup.revealDirect(lookup.findVirtual(type, name, signature));
                } catch (final IllegalAccessException ignored) {
                    // Not accessible from base on this type, so the search moves one level up.
                    continue;
                }
                // Only a package-private method can be hidden from subclasses.
                if ((found.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) != 0) return null;
                final var home = found.getDeclaringClass().getPackageName();
                // If one of the classes between the app class and this one belongs to
                // the same package, the method is visible to it.
                for (var descent = app; descent != type; descent = descent.getSuperclass())
                    if (descent.getPackageName().equals(home)) return null;

                return found.getDeclaringClass();
            }
            return null;
        } catch (final Throwable ignored) {
            return null;
        }
    }



    // Convenience
    /// Returns whether the method resolves to the declaration in {@code base}.
    public static boolean inherits(final Class<?> app, final Class<?> base, final String name, final MethodType signature) {
        // A null result never equals base, so any failed lookup gives false.
        return by(app, base, name, signature) == base;
    }

    /// Returns the class declaring the method found by a special lookup on {@code app},
    /// or {@code null} when the lookup fails.
    public static Class<?> holder(final Class<?> app, final String name, final MethodType signature) {
        try {
            final var lookup = MethodHandles.privateLookupIn(app, MethodHandles.lookup());
            return lookup.revealDirect(lookup.findSpecial(app, name, signature, app)).getDeclaringClass();
        } catch (final Throwable ignored) {
            return null;
        }
    }
}
