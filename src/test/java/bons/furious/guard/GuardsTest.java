/*
 * Checks when Guards cancels a mixin. A mixin whose row has no condition, and a mixin with no row
 * at all, both stay. A second test writes a config file that turns one feature off and forks a
 * start through StandInStart with jei marked absent. It then reads per-group report lines of the
 * form group: applied n [...]; withdrawn n [...].
 */
package bons.furious.guard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.standin.StandInStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuardsTest {
	@Test
	void rowsWithoutConditionAndMixinsWithoutRowStay() {
		assertFalse(Guards.shouldCancel("bons.furious.mixin.c2me_compat.RadiumExperimentalOptionTrigger"));
		assertFalse(Guards.shouldCancel("com.example.mixin.OtherMixin"));
	}

	@Test
	void featureTurnedOffOrModAbsentIsNotApplied(@TempDir Path game) throws Exception {
		Files.createDirectories(game.resolve("config"));
		// Turns one feature off by its config key, so its group is expected to be withdrawn.
		Files.writeString(game.resolve("config/bons_and_furious.properties"), "vanilla_density_zero_term_skip=false\n");
		List<String> lines = StandInStart.fork(List.of("-Dbons_and_furious.host.gameDir=" + game,
				"-Dbons_and_furious.host.without=jei"));
		assertTrue(line(lines, "vanilla_zero_term").startsWith("vanilla_zero_term: applied 0 []; withdrawn 1 [Ap2ZeroTermMixin"));
		assertTrue(line(lines, "jei_menu_weak").startsWith("jei_menu_weak: applied 0 []; withdrawn 1 [RecipeTransferManagerWeakSetMixin"));
		// Neither setting touches the noise group, so nothing in it is withdrawn.
		assertTrue(line(lines, "noise").contains("; withdrawn 0 [];"));
	}

	private static String line(List<String> lines, String group) {
		// Matches the group name followed by a colon, so a name like noise does not pick up a
		// longer group name that starts with it.
		return lines.stream().filter(l -> l.startsWith(group + ":")).findFirst().orElseThrow();
	}
}
