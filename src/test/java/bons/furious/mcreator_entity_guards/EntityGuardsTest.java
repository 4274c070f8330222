/*
 * Checks that the mcreator_entity_guards group is withdrawn when its target bytecode does not
 * match the recorded fingerprints, and that the EntityAnimationFactory tick handler then runs with
 * nothing in front of it. The test runs the loader start, picks the group by name and expects
 * exactly two withdrawn entries, both mentioning EntityGuardsPlugin. It then compares each target
 * method's fingerprint with the loaded class and posts one tick to count a handled call.
 */
package bons.furious.mcreator_entity_guards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.guard.Fingerprint;
import bons.furious.patch.mcreator_entity_guards.TargetGuards;
import net.mcreator.borninchaosv.init.EntityAnimationFactory;
import net.minecraft.world.entity.PathfinderMob;
import net.neoforged.fml.loading.standin.StandInStart;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

class EntityGuardsTest {
    static final class Plain extends PathfinderMob {}

    @Test
    void untestedFactoriesAreLeftAloneAndStillGetTheEvent() throws Exception {
        // orElseThrow makes a missing group fail at once rather than later on a null; group.line()
        // is the failure message for both asserts below.
        StandInStart.Group group = StandInStart.run().stream().filter(g -> g.name().equals("mcreator_entity_guards")).findFirst().orElseThrow();
        assertEquals(2, group.withdrawn().size(), group.line());
        assertTrue(group.withdrawn().stream().allMatch(w -> w.contains("EntityGuardsPlugin")), group.line());
        for (TargetGuards.Target t : TargetGuards.BY_MIXIN.values()) {
            // The bytecode provider takes a dotted class name, so the slash form of owner is
            // converted. Name and descriptor must both match, since overloads share a name.
            MethodNode m = MixinService.getService().getBytecodeProvider().getClassNode(t.owner().replace('/', '.')).methods.stream()
                    .filter(x -> x.name.equals(t.method()) && x.desc.equals(t.desc())).findFirst().orElseThrow();
            assertNotEquals(t.sha256(), Fingerprint.of(m), t.owner()); // the reason: onEntityTick differs
        }
        // The counter is read before and after one tick of a plain, non-GeckoLib mob; a rise of
        // exactly one shows the body ran unfiltered.
        int n = EntityAnimationFactory.handled;
        EntityAnimationFactory.onEntityTick(new EntityTickEvent.Pre(new Plain()));
        assertEquals(n + 1, EntityAnimationFactory.handled);
    }
}
