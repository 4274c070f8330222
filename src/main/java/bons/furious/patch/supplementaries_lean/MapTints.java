package bons.furious.patch.supplementaries_lean;

import bons.furious.mixin.supplementaries_lean.HolderReferenceTagsAccessor;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.mehvahdjukaar.supplementaries.common.misc.map_data.MapTintColorsHandler;
import net.minecraft.world.level.block.Block;

import org.slf4j.Logger;

/* Remembers Supplementaries' getSimilarColoredBlock answer per block, stamped with the block's tag
   set; a new tag set (tag reload) invalidates the memo. Enabled by default; disable with
   -Dbons_and_furious.supplementariesMapTintMemo=false. Shadow mode
   (-Dbons_and_furious.supplementariesMapTintMemo.shadow=true) calls the stock method next to the
   memo and counts disagreements. */

public final class MapTints {
    private MapTints() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.supplementariesMapTintMemo", "true"));

    // Shadow verification (off by default).
    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.supplementariesMapTintMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    /** The memo: the answer, and the tag set it was computed against. */
    private record Memo(Set<?> tags, Block answer) {}

    /** getSimilarColoredBlock with the answer remembered while the block's tag set stays the same. */
    public static Block customColor(Block block) {
        if (!enabled) return MapTintColorsHandler.getSimilarColoredBlock(block);
        Set<?> tags = ((HolderReferenceTagsAccessor) block.builtInRegistryHolder()).bons$suppTagSet();
        MapTintSlot slot = (MapTintSlot) (Object) block;
        if (tags != null && slot.bons$mapTintMemo() instanceof Memo memo && memo.tags() == tags) {
            if (SHADOW) return shadow(block, memo.answer());
            return memo.answer();
        }
        Block answer = MapTintColorsHandler.getSimilarColoredBlock(block);
        if (tags != null) {
            slot.bons$setMapTintMemo(new Memo(tags, answer));
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: supplementaries_map_tint_memo applies (Supplementaries' map tint lookup is remembered per block until the next tag reload){}",
                    SHADOW ? " - shadow verification on" : "");
            }
        }
        return answer;
    }

    private static Block shadow(Block block, Block memo) {
        Block stock = MapTintColorsHandler.getSimilarColoredBlock(block);
        SHADOW_CHECKS.incrementAndGet();
        if (stock != memo) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) LOGGER.warn("Bons and Furious: supplementaries_map_tint_memo shadow mismatch #{}: {} -> memo {}, stock {}",
                m, block, memo, stock);
        }
        return stock;
    }
}
