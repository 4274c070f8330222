// Stand-in for the targeted mod's Trackable: only the members this project calls or its mixins name.
package dev.uncandango.alltheleaks.mixin;

import it.unimi.dsi.fastutil.Hash;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface Trackable {
    Hash.Strategy<WeakReference<?>> STRATEGY = new Hash.Strategy<>() {
        @Override
        public int hashCode(WeakReference<?> ref) {
            return ref == null ? 0 : System.identityHashCode(ref.get());
        }

        @Override
        public boolean equals(WeakReference<?> a, WeakReference<?> b) {
            return a == b || a != null && b != null && a.get() == b.get();
        }
    };

    Set<WeakReference<?>> REFERENCES = ConcurrentHashMap.newKeySet();

    static void clearNullReferences() {
        REFERENCES.removeIf(ref -> ref.get() == null);
    }
}
