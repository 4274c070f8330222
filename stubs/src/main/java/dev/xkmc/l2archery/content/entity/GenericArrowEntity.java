// Stand-in for the targeted mod's GenericArrowEntity: only the members this project calls or its mixins name.
package dev.xkmc.l2archery.content.entity;

import net.minecraft.world.item.Item;

public class GenericArrowEntity {
    public ArrowData data;

    public record ArrowData(ArrowInfo arrow) {
    }

    public record ArrowInfo(Item item) {
    }
}
