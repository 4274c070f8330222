// Stand-in for Minecraft's GameRules: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing");

    private final Map<Key<BooleanValue>, BooleanValue> rules = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) { return rules.computeIfAbsent(key, k -> new BooleanValue()); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T> {
        private final String id;

        public Key(String id) { this.id = id; }
    }

    public static class BooleanValue {
        private boolean value = true;

        public boolean get() { return value; }

        /**
         * Ignores the server argument; Minecraft uses it to notify listeners that the rule
         * changed.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
    }
}
