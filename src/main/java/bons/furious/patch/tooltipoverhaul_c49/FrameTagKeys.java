package bons.furious.patch.tooltipoverhaul_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tooltip Overhaul {@code tooltipoverhaul_frame_tag_keys_memo}: the tag keys of a frame, as
 * {@code matchScore} asks for them, are kept on the frame while its {@code tags} list is the same
 * object.
 */
public final class FrameTagKeys {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.tooltipoverhaulFrameTagKeysMemo", "true"));

    /** Shadow verification: every call builds the keys afresh and compares them with the kept ones. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.tooltipoverhaulFrameTagKeysMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private FrameTagKeys() {}

    /** The keys built from one {@code tags} list, and whether they may be kept. */
    public static final class Memo {
        private final List<String> tags;
        private final List<TagKey<Item>> keys;
        private final boolean keep;

        Memo(List<String> tags, List<TagKey<Item>> keys, boolean keep) {
            this.tags = tags;
            this.keys = keys;
            this.keep = keep;
        }

        /** Built from this very list. */
        public boolean builtFrom(List<String> tags) {
            return this.tags == tags;
        }

        public List<TagKey<Item>> keys() {
            return keys;
        }

        public boolean keep() {
            return keep;
        }
    }

    /** Builds the keys through {@code original}; the answer is kept only while switched on. */
    public static Memo rebuild(CustomFrameData self, List<String> tags, Memo previous, Operation<List<TagKey<Item>>> original) {
        List<TagKey<Item>> keys = original.call(self);
        if (!enabled) return new Memo(tags, keys, false);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: tooltipoverhaul_frame_tag_keys_memo applies (tooltip frames keep their tag keys){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        if (SHADOW && previous != null && previous.builtFrom(tags)) {
            SHADOW_CHECKS.incrementAndGet();
            if (!Objects.equals(previous.keys(), keys)) {
                long m = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps counting.
                if (m <= 20L) {
                    LOGGER.warn("Bons and Furious: tooltipoverhaul_frame_tag_keys_memo shadow mismatch #{}: kept {} fresh {}",
                            m, previous.keys(), keys);
                }
            }
        }
        return new Memo(tags, keys, true);
    }
}
