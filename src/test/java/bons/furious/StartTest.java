package bons.furious;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import net.neoforged.fml.loading.standin.StandInStart;
import org.junit.jupiter.api.Test;

/** The start of ./start, run in this JVM under the host agent: every mixin of every group must apply or be withdrawn. */
class StartTest {
    @Test
    void everyMixinAppliesOrIsWithdrawn() {
        List<StandInStart.Group> groups = StandInStart.run();
        assertFalse(groups.isEmpty(), "no mixin config was found in META-INF/neoforge.mods.toml");
        assertTrue(groups.stream().anyMatch(g -> !g.applied().isEmpty()), "no mixin applied at all");
        String failed = groups.stream().filter(g -> !g.failed().isEmpty()).map(StandInStart.Group::line).collect(Collectors.joining("\n"));
        assertTrue(failed.isEmpty(), "mixins failed:\n" + failed);
    }
}
