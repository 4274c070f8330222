/*
 * Computes a hash of one ASM method body in two passes: the first walks the instruction list and
 * gives each label the count of real instructions seen before it, the second writes each real
 * instruction and its operands as one text line, looking labels up in that map. Try/catch lines
 * follow, and the whole text is hashed as UTF-8. The helpers give labels, label lists, method
 * handles and constants each their own written form.
 */
package bons.furious.guard;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ConstantDynamic;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The lowercase hex SHA-256 of a method's code: one line per real instruction (labels, line
 * numbers and frames left out), then one line per try/catch block. A label is rendered as the
 * ordinal of the first real instruction at or after it, so the value does not depend on debug
 * information or frames, and an untouched method gives the same value before and after other
 * mixins are applied to its class. Name, descriptor, access, annotations and local variable tables
 * are not part of it.
 */
public final class Fingerprint {

    private Fingerprint() {}

    public static String of(MethodNode m) {
        // Keyed by identity, since each LabelNode is its own position and two labels must never
        // merge.
        Map<LabelNode, Integer> at = new IdentityHashMap<>();
        int n = 0;
        for (AbstractInsnNode i = m.instructions.getFirst(); i != null; i = i.getNext()) {
            // A label takes the count of real instructions before it, which is the ordinal of the
            // next one: for label, ALOAD, label, label, RETURN the labels get 0, 1 and 1.
            if (i instanceof LabelNode l) at.put(l, n);
            else if (i.getOpcode() >= 0) n++;
        }
        StringBuilder sb = new StringBuilder();
        for (AbstractInsnNode i = m.instructions.getFirst(); i != null; i = i.getNext()) {
            // Labels, line numbers and frames have opcode -1, so they write no line, and only
            // their effect on label ordinals counts.
            if (i.getOpcode() < 0) continue;
            sb.append(i.getOpcode());
            if (i instanceof IntInsnNode x) sb.append(' ').append(x.operand);
            else if (i instanceof VarInsnNode x) sb.append(' ').append(x.var);
            else if (i instanceof TypeInsnNode x) sb.append(' ').append(x.desc);
            else if (i instanceof FieldInsnNode x) sb.append(' ').append(x.owner).append(' ').append(x.name).append(' ').append(x.desc);
            else if (i instanceof MethodInsnNode x) sb.append(' ').append(x.owner).append(' ').append(x.name).append(' ').append(x.desc).append(' ').append(x.itf);
            else if (i instanceof InvokeDynamicInsnNode x) {
                // The call site's name and type come first, then its bootstrap handle and each
                // bootstrap argument as a typed constant.
                sb.append(' ').append(x.name).append(' ').append(x.desc).append(' ');
                handle(sb, x.bsm);
                for (Object a : x.bsmArgs) constant(sb.append(' '), a);
            } else if (i instanceof JumpInsnNode x) sb.append(' ').append(label(at, x.label));
            else if (i instanceof LdcInsnNode x) constant(sb.append(' '), x.cst);
            else if (i instanceof IincInsnNode x) sb.append(' ').append(x.var).append(' ').append(x.incr);
            else if (i instanceof TableSwitchInsnNode x) {
                // A table switch writes its key range, its default target and then one target per
                // case, in case order.
                sb.append(' ').append(x.min).append(' ').append(x.max).append(' ').append(label(at, x.dflt));
                labels(sb, at, x.labels);
            } else if (i instanceof LookupSwitchInsnNode x) {
                // The keys list is appended through its toString, for example "[1, 5]", ahead of
                // the case targets.
                sb.append(' ').append(label(at, x.dflt)).append(' ').append(x.keys);
                labels(sb, at, x.labels);
            } else if (i instanceof MultiANewArrayInsnNode x) sb.append(' ').append(x.desc).append(' ').append(x.dims);
            sb.append('\n');
        }
        // The null check lets a method node with no try/catch list still hash.
        if (m.tryCatchBlocks != null) {
            for (TryCatchBlockNode t : m.tryCatchBlocks) {
                // Each block becomes its start, end and handler ordinals plus the caught type,
                // which is "null" for a catch-all block.
                sb.append("try ").append(label(at, t.start)).append(' ').append(label(at, t.end)).append(' ')
                        .append(label(at, t.handler)).append(' ').append(t.type).append('\n');
            }
        }
        // SHA-256 is a digest every Java platform must provide, so the catch only turns the
        // checked exception into an unchecked one.
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A label that is not in this method's instruction list has no ordinal and is written as -1.
     */
    private static int label(Map<LabelNode, Integer> at, LabelNode l) {
        Integer i = at.get(l);
        return i == null ? -1 : i;
    }

    private static void labels(StringBuilder sb, Map<LabelNode, Integer> at, List<LabelNode> ls) {
        for (LabelNode l : ls) sb.append(' ').append(label(at, l));
    }

    /**
     * Tag, owner, name, descriptor and interface flag all go in, so handles that differ in any of
     * them hash differently.
     */
    private static void handle(StringBuilder sb, Handle h) {
        sb.append('H').append(h.getTag()).append(' ').append(h.getOwner()).append(' ').append(h.getName()).append(' ')
                .append(h.getDesc()).append(' ').append(h.isInterface());
    }

    /** Typed, so that 1, 1L, 1.0f and "1" differ; strings carry their length, so a newline in one is unambiguous. */
    private static void constant(StringBuilder sb, Object c) {
        // Floats and doubles are written as their raw bits in hex: 1.0f becomes F3f800000, and 0.0
        // and -0.0 stay apart. A string "ab" becomes S2:ab.
        if (c instanceof Integer v) sb.append('I').append(v);
        else if (c instanceof Long v) sb.append('J').append(v);
        else if (c instanceof Float v) sb.append('F').append(Integer.toHexString(Float.floatToRawIntBits(v)));
        else if (c instanceof Double v) sb.append('D').append(Long.toHexString(Double.doubleToRawLongBits(v)));
        else if (c instanceof String v) sb.append('S').append(v.length()).append(':').append(v);
        else if (c instanceof Type v) sb.append('T').append(v.getDescriptor());
        else if (c instanceof Handle v) handle(sb, v);
        else if (c instanceof ConstantDynamic v) {
            // A dynamic constant writes its name, type and bootstrap handle, then each bootstrap
            // argument in turn through this same method.
            sb.append("C ").append(v.getName()).append(' ').append(v.getDescriptor()).append(' ');
            handle(sb, v.getBootstrapMethod());
            for (int k = 0; k < v.getBootstrapMethodArgumentCount(); k++) constant(sb.append(' '), v.getBootstrapMethodArgument(k));
        } else sb.append('?').append(c);
    }
}
