// Stand-in for the targeted mod's GeyserType: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking.tickers.geyser;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public enum GeyserType {
    ;

    public final Supplier<List<Block>> spawnableBlocks;

    GeyserType(Supplier<List<Block>> spawnableBlocks) {
        this.spawnableBlocks = spawnableBlocks;
    }
}
