package bons.furious.patch.puffishattributes_coo49;

import bons.furious.mixin.puffishattributes_coo49.PuffishModifierMapAccessor;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.attributesmod.mixin.EntityAttributeInstanceInvoker;
import net.puffish.attributesmod.util.Signed;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code puffish_attributes_empty_modifier_fast_path}: Pufferfish's Attributes skips its modifier passes when none of the attribute instances involved holds a
 * modifier. Default ON.
 */
public final class PuffishLean {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.puffishAttributesEmptyModifierFastPath", "true"));

	private static volatile boolean announced;

	private PuffishLean() {}

	/** True when every entry is a {@code Signed} whose instance is absent or holds no modifier of any operation. */
	public static boolean allEmpty(List<?> list) {
		if (!enabled) {
			return false;
		}

		// An empty list has nothing holding a modifier, so it returns true.
		for (int i = 0, n = list.size(); i < n; i++) {
			// Any entry that is not a Signed sends the caller down the full path.
			if (!(list.get(i) instanceof Signed<?> s)) {
				return false;
			}

			Object v = s.value();

			if (v == null) {
				continue;
			}

			// Without both views the modifiers cannot be inspected, so the answer is false.
			if (!(v instanceof PuffishModifierMapAccessor raw) || !(v instanceof EntityAttributeInstanceInvoker inv)) {
				return false;
			}

			// The by-id map and all three per-operation lists must all be empty for the instance
			// to count as empty.
			if (!raw.bons$puffishattributesCoo49ById().isEmpty()
					|| !inv.invokeGetModifiersByOperation(AttributeModifier.Operation.ADD_VALUE).isEmpty()
					|| !inv.invokeGetModifiersByOperation(AttributeModifier.Operation.ADD_MULTIPLIED_BASE).isEmpty()
					|| !inv.invokeGetModifiersByOperation(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL).isEmpty()) {
				return false;
			}
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: puffish_attributes_empty_modifier_fast_path applies (Pufferfish's Attributes skips its modifier passes when no modifier is there)");
		}

		return true;
	}

	/**
	 * Passes {@code initial} through each present instance's attribute {@code sanitizeValue} in list order.
	 */
	public static double sanitizeChain(List<?> list, double initial) {
		double result = initial;

		for (int i = 0, n = list.size(); i < n; i++) {
			// Every entry must be a Signed and each present value an AttributeInstance, or the
			// casts throw.
			Object inner = ((Signed<?>) list.get(i)).value();

			if (inner != null) {
				// Each sanitize takes the previous result, so list order changes the outcome.
				result = ((AttributeInstance) inner).getAttribute().value().sanitizeValue(result);
			}
		}

		return result;
	}
}
