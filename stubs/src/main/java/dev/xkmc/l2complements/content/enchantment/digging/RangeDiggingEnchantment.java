// Stand-in for L2 Complements' RangeDiggingEnchantment: only the members this project calls or its mixins name.
package dev.xkmc.l2complements.content.enchantment.digging;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RangeDiggingEnchantment {
    private static final Set<UUID> BREAKER = new HashSet<>();
}
