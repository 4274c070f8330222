// Stand-in for the targeted mod's NamespacedSurfaceRuleSource: only the members this project calls or its mixins name.
package terrablender.worldgen.surface;

import com.google.common.collect.ImmutableMap;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.SurfaceRules;

public record NamespacedSurfaceRuleSource(SurfaceRules.RuleSource base, ImmutableMap<String, SurfaceRules.RuleSource> sources) implements SurfaceRules.RuleSource {
    @Override
    public KeyDispatchDataCodec<? extends SurfaceRules.RuleSource> codec() {
        return null;
    }

    @Override
    public SurfaceRules.SurfaceRule apply(SurfaceRules.Context context) {
        return null;
    }
}
