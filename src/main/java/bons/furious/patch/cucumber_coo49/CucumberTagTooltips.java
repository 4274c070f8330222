package bons.furious.patch.cucumber_coo49;

import com.blakebr0.cucumber.config.ModConfigs;
import com.blakebr0.cucumber.helper.FluidHelper;
import com.blakebr0.cucumber.lib.Tooltips;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.apache.logging.log4j.LogManager;

/**
 * Decides whether the "hold ctrl for tags" tooltip line is shown by checking whether the item has
 * any block, item or fluid tag at all, instead of building the tag lists first.
 */
public final class CucumberTagTooltips {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.cucumberTagTooltipPresenceFirst", "true"));

    private static volatile boolean announced;

    private CucumberTagTooltips() {}

    /**
     * {@code true} means the tooltip event has been handled here; {@code false} leaves it to the
     * original handler.
     */
    public static boolean handled(ItemTooltipEvent event) {
        if (!enabled || !ModConfigs.ENABLE_TAG_TOOLTIPS.get()
                || !Minecraft.getInstance().options.advancedItemTooltips || Screen.hasControlDown()) {
            return false;
        }
        var stack = event.getItemStack();
        var block = Block.byItem(stack.getItem());
        boolean present = block != Blocks.AIR && block.defaultBlockState().getTags().findAny().isPresent();
        if (!present) {
            present = stack.getTags().findAny().isPresent();
        }
        var tags = FluidHelper.getFluidTags(stack);
        if (!present) {
            for (var t : tags.values()) {
                if (!t.isEmpty()) {
                    present = true;
                    break;
                }
            }
        }
        if (present) {
            event.getToolTip().add(Tooltips.HOLD_CTRL_FOR_TAGS.build());
        }
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: cucumber_tag_tooltip_presence_first"
                    + " applies (the tag tooltip line is decided without building the tag lists)");
        }
        return true;
    }
}
