// Stand-in for the targeted mod's Behaviours: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.behaviour;

import java.util.HashMap;
import java.util.Map;

public class Behaviours {
    private final Map<Class<?>, Object> entries = new HashMap<>();

    public Behaviour the(Class<?> type) {
        return null;
    }
}
