// Stand-in for the targeted mod's BookRegistry: only the members this project calls or its mixins name.
package vazkii.patchouli.common.book;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class BookRegistry {
    public static final BookRegistry INSTANCE = new BookRegistry();

    public final Map<ResourceLocation, Book> books = new LinkedHashMap<>();
}
