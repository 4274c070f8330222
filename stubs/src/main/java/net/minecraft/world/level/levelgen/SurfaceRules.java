// Stand-in for Minecraft's SurfaceRules: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.state.BlockState;

public class SurfaceRules {
    public interface RuleSource extends Function<Context, SurfaceRule> {
        Codec<RuleSource> CODEC = null;

        KeyDispatchDataCodec<? extends RuleSource> codec();
    }

    public interface SurfaceRule {
        BlockState tryApply(int x, int y, int z);
    }

    public static final class Context {
    }
}
