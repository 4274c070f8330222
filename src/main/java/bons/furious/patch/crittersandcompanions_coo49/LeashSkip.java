package bons.furious.patch.crittersandcompanions_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The silk leash render pass iterates its set of leashed entities every frame. When that set is
 * empty, an empty iterator is handed back instead of opening one on the set.
 */
public final class LeashSkip {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.crittersandcompanionsLeashRenderEmptySkip", "true"));

    private static volatile boolean announced;

    private LeashSkip() {}

    public static Iterator<?> iterator(Set<?> set, Operation<Iterator<?>> original) {
        if (enabled && set.isEmpty()) {
            if (!announced) {
                announce();
            }
            return Collections.emptyIterator();
        }
        return original.call(set);
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: crittersandcompanions_leash_render_empty_skip: the silk leash"
                + " render pass no longer opens an iterator for entities nobody leashes");
    }
}
