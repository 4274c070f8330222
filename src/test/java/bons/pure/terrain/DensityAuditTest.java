/*
 * Checks DensityAudit on a tree built only from vanilla DensityFunctions nodes and on one that
 * holds a mod's own node. For the known tree, refusal returns null, and a Walk over it gives
 * dependency 0 and clean true. For the other tree, refusal returns a message that contains the
 * unknown node's class name.
 */
package bons.pure.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import org.junit.jupiter.api.Test;

class DensityAuditTest {
	private static final DensityFunction KNOWN = new DensityFunctions.Ap2(DensityFunctions.Ap2.Type.ADD,
			new DensityFunctions.Constant(1), new DensityFunctions.MulOrAdd(DensityFunctions.MulOrAdd.Type.MUL,
			new DensityFunctions.Constant(2), 2, 2, 0), 1, 3);

	/** A mod's own density function: not one the audit knows. */
	record Modded(DensityFunction input) implements DensityFunction {
		/**
		 * Returns fixed values and does not pass the visitor into its input.
		 */
		public double compute(FunctionContext c) { return 0; }
		public void fillArray(double[] v, ContextProvider p) {}
		public DensityFunction mapAll(Visitor v) { return this; }
		public double minValue() { return 0; }
		public double maxValue() { return 0; }
	}

	@Test
	void knownTreePasses() {
		assertNull(DensityAudit.refusal(KNOWN));
		DensityAudit.Walk walk = new DensityAudit.Walk();
		assertEquals(0, walk.dependency(KNOWN));
		assertTrue(walk.clean(KNOWN));
	}

	@Test
	void unknownNodeIsNamed() {
		String why = DensityAudit.refusal(new DensityFunctions.Ap2(DensityFunctions.Ap2.Type.ADD, KNOWN, new Modded(KNOWN), 0, 0));
		assertTrue(why.contains(Modded.class.getName()), why);
	}
}
