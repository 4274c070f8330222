// Stand-in for the targeted mod's CSAnimator: only the members this project calls or its mixins name.
package org.thecelestialworkshop.celestisynth.api.animation.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class CSAnimator {
    public static final Map<Player, Object> animationData = new HashMap<>();
    public static final Map<Player, Object> otherAnimationData = new HashMap<>();
    public static final Map<Player, Object> mirroredAnimationData = new HashMap<>();
}
