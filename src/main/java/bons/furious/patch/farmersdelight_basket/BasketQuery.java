package bons.furious.patch.farmersdelight_basket;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;

import vectorwing.farmersdelight.common.block.entity.Basket;

/**
 * Asks for the items in a basket's collection area with one entity query per box, without streams.
 */
public final class BasketQuery {
	private static final Logger LOGGER = LogUtils.getLogger();

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.farmersdelightBasketQueryDirect", "true"));

	private static volatile boolean announced;

	/** The boxes of one shape, valid while the same shape instance comes back. */
	private record Entry(VoxelShape shape, AABB[] boxes) {
	}

	// Indexed by the facing index, masked to eight slots.
	private static final Entry[] SLOTS = new Entry[8];
	/**
	 * Class.forName runs without initializing the class. If either lookup fails, the constant is
	 * null, no shape class matches it, and nothing is cached.
	 */
	private static final Class<?> CUBE = shapeClass("net.minecraft.world.phys.shapes.CubeVoxelShape");
	private static final Class<?> ARRAY = shapeClass("net.minecraft.world.phys.shapes.ArrayVoxelShape");

	private BasketQuery() {
	}

	private static Class<?> shapeClass(String name) {
		try {
			return Class.forName(name, false, VoxelShape.class.getClassLoader());
		} catch (Throwable t) {
			return null;
		}
	}

	public static List<ItemEntity> captureItems(Level level, Basket basket, int facingIndex,
		Operation<List<ItemEntity>> original) {
		if (!enabled) {
			// The original takes the level and facing index but not the basket.
			return original.call(level, facingIndex);
		}
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: farmersdelight_basket_query_direct applies (baskets look for items with one query per box, without streams)");
		}
		AABB[] boxes = boxes(basket.getFacingCollectionArea(facingIndex), facingIndex);
		// A single box returns the query's list as it is, with no merge list.
		if (boxes.length == 1) {
			return query(level, basket, boxes[0]);
		}
		List<ItemEntity> out = new ArrayList<>();
		for (AABB box : boxes) {
			out.addAll(query(level, basket, box));
		}
		return out;
	}

	private static List<ItemEntity> query(Level level, Basket basket, AABB box) {
		// The boxes are relative to the shape, so each is moved by the basket's level position
		// less 0.5 on each axis.
		List<ItemEntity> found = level.getEntitiesOfClass(ItemEntity.class,
			box.move(basket.getLevelX() - 0.5, basket.getLevelY() - 0.5, basket.getLevelZ() - 0.5),
			EntitySelector.ENTITY_STILL_ALIVE);
		// Hand back a plain ArrayList, copying only when the query returned another list type.
		return found.getClass() == ArrayList.class ? found : new ArrayList<>(found);
	}

	/**
	 * The shape as boxes.
	 *
	 * <p>Only the two shape classes treated as immutable are cached, one entry per facing slot.
	 */
	static AABB[] boxes(VoxelShape shape, int facingIndex) {
		Class<?> c = shape.getClass();
		boolean immutable = c == CUBE || c == ARRAY;
		// Masking maps any index, even a negative one, into 0..7 (for example -1 & 7 = 7). Indices
		// that share a slot only cost a recompute, because a hit also needs the same shape
		// instance.
		int slot = facingIndex & 7;
		if (immutable) {
			Entry e = SLOTS[slot];
			// Shape instances are compared by identity; a different instance replaces the slot's
			// entry.
			if (e != null && e.shape() == shape) {
				return e.boxes();
			}
		}
		// Shapes of other classes are converted again on every call.
		AABB[] boxes = shape.toAabbs().toArray(new AABB[0]);
		if (immutable) {
			SLOTS[slot] = new Entry(shape, boxes);
		}
		return boxes;
	}
}
