// Stand-in for Goblins Tyranny's Cooldown4Procedure: only the members this project calls or its mixins name.
package goblinstyranny.procedures;

import goblinstyranny.network.GoblinsTyrannyModVariables;
import java.util.Optional;

public class Cooldown4Procedure {
    public static double execute(Optional<GoblinsTyrannyModVariables.PlayerVariables> vars) {
        return vars.orElse(new GoblinsTyrannyModVariables.PlayerVariables()).cooldown;
    }
}
