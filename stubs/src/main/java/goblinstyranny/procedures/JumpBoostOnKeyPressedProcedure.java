// Stand-in for Goblins Tyranny's JumpBoostOnKeyPressedProcedure: only the members this project calls or its mixins name.
package goblinstyranny.procedures;

import goblinstyranny.network.GoblinsTyrannyModVariables;
import java.util.Optional;

public class JumpBoostOnKeyPressedProcedure {
    public static boolean execute(Optional<GoblinsTyrannyModVariables.PlayerVariables> vars) {
        return vars.orElse(new GoblinsTyrannyModVariables.PlayerVariables()).jumpBoost;
    }
}
