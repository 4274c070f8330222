package bons.furious.patch.create_coo49;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets SmartBlockEntity's behaviour walk skip behaviours whose class keeps BlockEntityBehaviour's
 * own empty tick().
 */
public final class IdleBehaviours {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createIdleBehaviourSkip", "true"));

    private static volatile boolean announced;

    /** Ticks a behaviour unless it is idle. */
    public static final Consumer<BlockEntityBehaviour> GATED_TICK = b -> {
        if (!((IdleBehaviourState) b).bons$idleBehaviour()) {
            b.tick();
        } else if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: create_idle_behaviour_skip applies (Create's smart block entities skip the tick of behaviours that keep the empty one)");
        }
    };

    private IdleBehaviours() {
    }

    /** 1 when the behaviour class keeps BlockEntityBehaviour's own tick(), 2 when it ticks, 0 when it cannot tell. */
    public static byte classify(Class<?> type) {
        return keeps(type, BlockEntityBehaviour.class, "tick");
    }

    /** 1 when the block-entity class keeps SmartBlockEntity's own forEachBehaviour, 2 otherwise (0 when it cannot tell). */
    public static byte classifyEntity(Class<?> type) {
        return keeps(type, SmartBlockEntity.class, "forEachBehaviour", Consumer.class);
    }

    /** Whether no class from type up to (not including) base declares the method. */
    private static byte keeps(Class<?> type, Class<?> base, String name, Class<?>... params) {
        try {
            for (Class<?> k = type; k != base; k = k.getSuperclass()) {
                if (k == null) return 2;
                try {
                    k.getDeclaredMethod(name, params);
                    return 2;
                } catch (NoSuchMethodException e) {
                    // Not declared here: look at the superclass.
                }
            }
            return 1;
        } catch (Throwable t) {
            return 0;
        }
    }
}
