/*
 * Checks that Fingerprint.of gives a 64-character string for a method's bytecode, the same string
 * when the same method is read twice, and a different string for a method that differs in one
 * constant. The two sample methods are read back with ASM from this class's own class file.
 */
package bons.furious.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

class FingerprintTest {
	static int one(int x) {
		return x < 0 ? -x : x + 1;
	}

	static int changed(int x) {
		// Differs from one only in the constant added, so exactly one instruction changes.
		return x < 0 ? -x : x + 2;
	}

	private static MethodNode method(String name) throws Exception {
		ClassNode node = new ClassNode();
		// Loads this class's own bytes as a resource from the same package.
		try (InputStream in = FingerprintTest.class.getResourceAsStream("FingerprintTest.class")) {
			new ClassReader(in).accept(node, 0);
		}
		// Throws if no method has that name; if names were overloaded, the first in class-file
		// order would be taken.
		return node.methods.stream().filter(m -> m.name.equals(name)).findFirst().orElseThrow();
	}

	@Test
	void sameMethodSameFingerprintOneChangedInstructionAnother() throws Exception {
		String first = Fingerprint.of(method("one"));
		assertEquals(64, first.length());
		assertEquals(first, Fingerprint.of(method("one")));
		assertNotEquals(first, Fingerprint.of(method("changed")));
	}
}
