package bons.furious.patch.mcreator_pv_c49;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Bytecode rewrite for MCreator player-variable (PV) reads. A site of the shape
 * {@code NEW PV; DUP; INVOKESPECIAL PV.<init>; INVOKEVIRTUAL Optional.orElse; CHECKCAST PV; GETFIELD PV.f}
 * has its fresh default instance replaced by an {@code invokedynamic} bound through
 * {@code SharedDefaults.bootstrap}, provided field {@code f} is known to be initialised to a constant.
 */
public final class PvRewrite {

	private PvRewrite() {
	}

	/**
	 * Internal name form, as it appears in bytecode owners.
	 */
	static final String OPTIONAL = "java/util/Optional";

	/** The bootstrap, as an emittable handle. */
	static final Handle BSM = new Handle(
		Opcodes.H_INVOKESTATIC, "bons/furious/patch/mcreator_pv_c49/SharedDefaults", "bootstrap",
		"(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)"
			+ "Ljava/lang/invoke/CallSite;", false
	);

	/** Per-PV analysis results, cached. */
	private static final Map<String, Set<String>> SAFE = new ConcurrentHashMap<>();

	/**
	 * The fields of {@code pv} whose initialiser in the no-argument constructor is a plain constant.
	 * {@code null} when the class cannot be read.
	 */
	public static Set<String> safeFields(String pv) {
		Set<String> safe = SAFE.get(pv);
		if (safe != null) return safe;
		ClassNode node;
		try {
			// Converted to the dotted form passed to the bytecode provider.
			node = MixinService.getService().getBytecodeProvider().getClassNode(pv.replace('/', '.'));
		} catch (Throwable t) {
			return null; // unreadable
		}
		Set<String> derived = analyse(node);
		SAFE.put(pv, derived);
		return derived;
	}

	/**
	 * Reads the no-argument constructor of {@code pv} and returns the instance fields whose last assignment
	 * is a constant (or that are never assigned). Any shape the straight-line walk does not understand
	 * yields an empty set.
	 */
	public static Set<String> analyse(ClassNode pv) {
		Set<String> none = Set.of();
		// A superclass constructor could assign fields this walk cannot see, so only direct Object
		// subclasses are analysed.
		if (!"java/lang/Object".equals(pv.superName)) return none;

		MethodNode init = null;
		for (MethodNode m : pv.methods) {
			if (m.name.equals("<init>") && m.desc.equals("()V")) init = m;
		}
		if (init == null) return none;
		// Exception handlers add paths that the straight-line walk ignores.
		if (init.tryCatchBlocks != null && !init.tryCatchBlocks.isEmpty()) return none;

		List<AbstractInsnNode> real = new ArrayList<>();
		for (Iterator<AbstractInsnNode> n = init.instructions.iterator(); n.hasNext();) {
			AbstractInsnNode n2 = n.next();
			// Pseudo-instructions report opcode -1.
			if (n2.getOpcode() >= 0) real.add(n2); // skips LabelNode / LineNumberNode / FrameNode
		}

		// ALOAD this ; INVOKESPECIAL java/lang/Object.<init>
		if (real.size() < 3) return none;
		if (!(real.get(0).getOpcode() == Opcodes.ALOAD && ((VarInsnNode) real.get(0)).var == 0)) return none;
		if (!(real.get(1) instanceof MethodInsnNode sup
			&& sup.getOpcode() == Opcodes.INVOKESPECIAL
			&& sup.owner.equals("java/lang/Object") && sup.name.equals("<init>") && sup.desc.equals("()V")))
			return none;

		// Walk the initialiser spans: ALOAD this ; ... ; PUTFIELD this.f
		Map<String, Boolean> last = new HashMap<>(); // field -> was its last write a constant?
		// Each span is ALOAD 0, the value, then PUTFIELD. For example, ALOAD 0; ICONST_1; PUTFIELD
		// hp records hp as constant, while ALOAD 0; NEW; DUP; INVOKESPECIAL; PUTFIELD list records
		// list as not constant.
		for (int k = 2; k < real.size();) {
			AbstractInsnNode n = real.get(k);
			if (n.getOpcode() == Opcodes.RETURN) {
				if (k != real.size() - 1) return none; // a return mid-way
				break;
			}
			if (!(n.getOpcode() == Opcodes.ALOAD && ((VarInsnNode) n).var == 0)) return none;

			int j = k + 1;
			while (j < real.size() && real.get(j).getOpcode() != Opcodes.PUTFIELD) j++;
			// An ALOAD 0 with no store after it.
			if (j >= real.size()) return none;
			FieldInsnNode put = (FieldInsnNode) real.get(j);
			if (!put.owner.equals(pv.name)) return none; // a write onto another class
			// Constant means exactly one instruction between ALOAD 0 and PUTFIELD, and that
			// instruction pushes a literal.
			boolean constant = j == k + 2 && isConstant(real.get(k + 1));
			if (!constant)
				for (int q = k + 1; q < j; q++) {
					int op = real.get(q).getOpcode();
					// a non-constant initialiser must not read `this` or write any field
					if ((op == Opcodes.ALOAD && ((VarInsnNode) real.get(q)).var == 0) || op == Opcodes.PUTFIELD
						|| op == Opcodes.PUTSTATIC) return none;
				}
			// A later write overrides an earlier one, so only the final assignment to a field
			// counts.
			last.put(put.name, constant);
			k = j + 1;
		}

		Set<String> safe = new HashSet<>();
		for (FieldNode f : pv.fields) {
			if ((f.access & Opcodes.ACC_STATIC) != 0) continue;
			// Fields never written keep their JVM default, so they count as constant.
			if (last.getOrDefault(f.name, Boolean.TRUE)) safe.add(f.name);
		}
		return safe;
	}

	/** Whether {@code n} pushes a literal: an xCONST, BIPUSH/SIPUSH, or an LDC of a number or string. */
	static boolean isConstant(AbstractInsnNode n) {
		int op = n.getOpcode();
		if (n instanceof InsnNode) {
			// ACONST_NULL through DCONST_1 are contiguous opcodes, 1 to 15.
			return op >= Opcodes.ACONST_NULL && op <= Opcodes.DCONST_1;
		}
		if (n instanceof IntInsnNode) {
			return op == Opcodes.BIPUSH || op == Opcodes.SIPUSH;
		}
		if (n instanceof LdcInsnNode l) {
			// Type, method handle and other LDC constants are excluded.
			return l.cst instanceof Integer || l.cst instanceof Float || l.cst instanceof Long
				|| l.cst instanceof Double || l.cst instanceof String;
		}
		return false;
	}

	/** Every label the method can jump to, including try/catch boundaries. */
	private static Set<LabelNode> targets(MethodNode m) {
		// A label in this set means control can enter mid-pattern, so a match must stop there.
		Set<LabelNode> out = new HashSet<>();
		for (Iterator<AbstractInsnNode> n = m.instructions.iterator(); n.hasNext();) {
			AbstractInsnNode n2 = n.next();
			if (n2 instanceof JumpInsnNode j) out.add(j.label);
			else if (n2 instanceof TableSwitchInsnNode t) {
				out.add(t.dflt);
				out.addAll(t.labels);
			} else if (n2 instanceof LookupSwitchInsnNode s) {
				out.add(s.dflt);
				out.addAll(s.labels);
			}
		}
		if (m.tryCatchBlocks != null)
			for (TryCatchBlockNode t : m.tryCatchBlocks) {
				out.add(t.start);
				out.add(t.end);
				out.add(t.handler);
			}
		return out;
	}

	/** The first real instruction after {@code n}, or {@code null} if a frame or jump target comes first. */
	private static AbstractInsnNode next(AbstractInsnNode n, Set<LabelNode> targets) {
		for (AbstractInsnNode x = n.getNext(); x != null; x = x.getNext()) {
			// A frame marks a merge point, so the pattern cannot span it.
			if (x instanceof FrameNode) return null;
			if (x instanceof LabelNode l) {
				if (targets.contains(l)) return null;
			} else if (x.getOpcode() >= 0) return x;
		}
		return null;
	}

	/**
	 * Rewrite every matching {@code <pv>.<field>} default read in {@code target} into an {@code invokedynamic}.
	 *
	 * @return {@code {accepted, kept}} -- {@code kept} is -1 when the class version cannot hold invokedynamic.
	 */
	public static int[] rewrite(ClassNode target, String pv, Set<String> safe) {
		int accepted = 0;
		int kept = 0;
		// The low 16 bits of ASM's version hold the major version; V1_7 is 51.
		if ((target.version & 0xFFFF) < Opcodes.V1_7)
			return new int[]{0, -1}; // invokedynamic needs class version 51
		for (MethodNode m : target.methods) {
			// Only methods that contain a NEW of pv pay for the label scan.
			Set<LabelNode> jumpsTo = null; // computed lazily
			for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext())
				if (n.getOpcode() == Opcodes.NEW && ((TypeInsnNode) n).desc.equals(pv)) {
					if (jumpsTo == null) jumpsTo = targets(m);
					AbstractInsnNode dup = next(n, jumpsTo);
					AbstractInsnNode init = dup == null ? null : next(dup, jumpsTo);
					AbstractInsnNode orElse = init == null ? null : next(init, jumpsTo);
					AbstractInsnNode cast = orElse == null ? null : next(orElse, jumpsTo);
					AbstractInsnNode get = cast == null ? null : next(cast, jumpsTo);
					// DUP;INVOKESPECIAL <init>;INVOKEVIRTUAL orElse;CHECKCAST PV;GETFIELD f
					if (get == null
						|| dup.getOpcode() != Opcodes.DUP
						|| !(init instanceof MethodInsnNode c && c.getOpcode() == Opcodes.INVOKESPECIAL
						&& c.owner.equals(pv) && c.name.equals("<init>") && c.desc.equals("()V"))
						|| !(orElse instanceof MethodInsnNode o && o.getOpcode() == Opcodes.INVOKEVIRTUAL
						&& o.owner.equals(OPTIONAL) && o.name.equals("orElse")
						&& o.desc.equals("(Ljava/lang/Object;)Ljava/lang/Object;"))
						|| !(cast.getOpcode() == Opcodes.CHECKCAST && ((TypeInsnNode) cast).desc.equals(pv))
						|| !(get instanceof FieldInsnNode f && f.getOpcode() == Opcodes.GETFIELD
						&& f.owner.equals(pv) && safe.contains(f.name))) {
						// Counts every NEW of pv left as it is, including reads of fields not in
						// safe.
						kept++;
						continue; // not the expected shape: leave it
					}
					// Before the rewrite the stack holds Optional, the new ref and its DUP.
					// INVOKESPECIAL consumes one ref, leaving Optional and the PV. The indy takes
					// no operands and pushes a PV, so orElse sees the same stack.
					InvokeDynamicInsnNode indy = new InvokeDynamicInsnNode(
						"pv_" + f.name, "()L" + pv + ";", BSM);
					// replace the constructor call with the indy; drop DUP and NEW
					m.instructions.set(init, indy);
					m.instructions.remove(dup);
					m.instructions.remove(n);
					// n has left the list, so the walk resumes from the indy.
					n = indy; // orElse/cast/get still follow it
					accepted++;
				}
		}
		return new int[]{accepted, kept};
	}
}
