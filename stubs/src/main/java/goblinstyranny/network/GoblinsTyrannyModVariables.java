// Stand-in for Goblins Tyranny's GoblinsTyrannyModVariables: only the members this project calls or its mixins name.
package goblinstyranny.network;

public class GoblinsTyrannyModVariables {
    public static class PlayerVariables {
        public double cooldown = 20.0D;
        public boolean jumpBoost = false;
    }
}
