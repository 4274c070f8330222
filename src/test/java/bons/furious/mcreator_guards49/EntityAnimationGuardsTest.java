/*
 * Runs the same three-step check against three EntityAnimationFactory tick handlers, each with its
 * own guard switch. check takes the handler, a reader for its static handled counter and a setter
 * for its switch. A plain PathfinderMob must leave the counter alone, a mob implementing GeoEntity
 * must raise it by one, and with the switch off a plain mob must raise it again. The switch is
 * restored in a finally block, so a failing assertion cannot leave it off for later tests.
 */
package bons.furious.mcreator_guards49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.mcreator_guards49.AnimationGuards;
import bons.furious.patch.mcreator_guards49.CncAnimationGuard;
import bons.furious.patch.mcreator_guards49.MacabreAnimationGuards;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import net.minecraft.world.entity.PathfinderMob;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoEntity;

class EntityAnimationGuardsTest {
    static final class Plain extends PathfinderMob {}

    static final class Animated extends PathfinderMob implements GeoEntity {}

    /** The handler's body skips a plain entity, runs for a GeckoLib one, and runs for a plain one with the switch off. */
    private static void check(Consumer<EntityTickEvent.Pre> handler, IntSupplier handled, Consumer<Boolean> enabled) {
        // The baseline is read rather than assumed to be zero, because the counters are static and
        // earlier runs may already have raised them.
        int n = handled.getAsInt();
        handler.accept(new EntityTickEvent.Pre(new Plain()));
        assertEquals(n, handled.getAsInt());
        handler.accept(new EntityTickEvent.Pre(new Animated()));
        assertEquals(n + 1, handled.getAsInt());
        // With the switch off the plain mob reaches the body, so the count goes from n + 1 to n +
        // 2.
        enabled.accept(false);
        try {
            handler.accept(new EntityTickEvent.Pre(new Plain()));
            assertEquals(n + 2, handled.getAsInt());
        } finally {
            enabled.accept(true);
        }
    }

    @Test
    void armageddon() {
        // Each lambda writes its switch directly: here it sits on the ARMAGEDDON member of
        // AnimationGuards, while the other two are plain static fields.
        check(net.mcreator.armageddonmod.init.EntityAnimationFactory::onEntityTick,
                () -> net.mcreator.armageddonmod.init.EntityAnimationFactory.handled, on -> AnimationGuards.ARMAGEDDON.enabled = on);
    }

    @Test
    void crittersNCrawlers() {
        check(net.imasillylittleguy.cnc.init.EntityAnimationFactory::onEntityTick,
                () -> net.imasillylittleguy.cnc.init.EntityAnimationFactory.handled, on -> CncAnimationGuard.enabled = on);
    }

    @Test
    void macabre() {
        check(com.curseforge.macabre.init.EntityAnimationFactory::onEntityTick,
                () -> com.curseforge.macabre.init.EntityAnimationFactory.handled, on -> MacabreAnimationGuards.entityEnabled = on);
    }
}
