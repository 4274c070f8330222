package bons.furious.patch.cosmeticarmor_coo49;

import com.google.common.cache.ForwardingLoadingCache;
import com.google.common.cache.LoadingCache;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps each player's restore queue on the player instead of in Cosmetic Armor's cache.
 */
public final class RestoreQueues {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cosmeticarmorRestoreQueueField", "true"));

    private static volatile boolean announced;

    private RestoreQueues() {
    }

    /**
     * Returns {@code original} wrapped so reads keyed by a {@link Holder} answer from the key
     * itself. Other keys fall through to {@code original}.
     */
    public static LoadingCache wrap(LoadingCache original) {
        // Hands back the cache untouched when off or when there is no cache to wrap.
        if (!enabled || original == null) return original;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: cosmeticarmor_restore_queue_field applies (Cosmetic Armor's "
                    + "per-player restore queues kept on the player)");
        }
        return new FieldQueues(original);
    }

    /** The grafted access, stated once so the call site never casts. */
    public interface Holder {
        /**
         * Null until the first getUnchecked for this key, which creates the queue and stores it.
         */
        Deque<Runnable> bons$cosmeticarmor_coo49Queue();

        void bons$cosmeticarmor_coo49SetQueue(Deque<Runnable> q);
    }

    static final class FieldQueues extends ForwardingLoadingCache.SimpleForwardingLoadingCache {
        FieldQueues(LoadingCache delegate) {
            super(delegate);
        }

        /**
         * Only getUnchecked is redirected. Every other cache call still reaches the delegate, even
         * for Holder keys.
         */
        @Override
        public Object getUnchecked(Object key) {
            if (key instanceof Holder h) {
                Deque<Runnable> q = h.bons$cosmeticarmor_coo49Queue();
                // The new deque is stored on the key, so later calls return the same queue rather
                // than a fresh one.
                if (q == null) h.bons$cosmeticarmor_coo49SetQueue(q = new ArrayDeque<>());
                return q;
            }
            // Keys that are not Holder keep the original cache's loading behaviour.
            return super.getUnchecked(key);
        }
    }
}
