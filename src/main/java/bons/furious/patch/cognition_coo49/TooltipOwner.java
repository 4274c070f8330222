/*
 * Reports whether a tooltip event's item was created by a mod other than "cognition", judged by
 * its creator mod id; when disabled it answers false for every item.
 */
package bons.furious.patch.cognition_coo49;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class TooltipOwner {

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cognitionTooltipOwnerFirst", "true"));

	static final String OWNER = "cognition";

	private TooltipOwner() {
	}

	public static boolean foreign(ItemTooltipEvent event) {
		if (!enabled)
			return false;

		ItemStack item = event.getItemStack();
		String modId = item.getItem().getCreatorModId(item);
		return !OWNER.equals(modId);
	}
}
