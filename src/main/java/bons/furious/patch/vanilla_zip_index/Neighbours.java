/*
 * Decides whether the zipped-pack listing index should stand aside, based on the other mixins
 * applied to the FilePackResources target. whyNot walks those mixins and skips the project's own
 * packages. It refuses outright on one named mixin that does its own zip indexing. For any other
 * mixin it uses problem, which accepts only a class listed in TESTED whose bytecode still hashes,
 * through print, to the recorded value. A null result means no objection was found.
 */
package bons.furious.patch.vanilla_zip_index;

import bons.furious.guard.Fingerprint;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public final class Neighbours {
    static final String TARGET = "net.minecraft.server.packs.FilePackResources";
    static final String MODERNFIX_ZIP_INDEX =
            "org.embeddedt.modernfix.common.mixin.perf.resourcepacks.FilePackResourcesMixin";
    public static final Map<String, String> TESTED = Map.of(
            "team.creative.creativecore.mixin.FilePackResourcesAccessor",
            "044c05fce12e5fe8854f166e4e6343fd2007b38b49152247899dad4e6dc10f3f");

    private Neighbours() {}

    static String whyNot() {
        Set<IMixinInfo> mixins;
        // If the mixin lookup itself throws, the answer is null, so the index is allowed rather
        // than blocked.
        try { mixins = Mixins.getMixinsForClass(TARGET); } catch (Throwable t) { return null; }
        for (IMixinInfo m : mixins) {
            String name = m.getClassName();
            if (ours(name)) continue;
            if (MODERNFIX_ZIP_INDEX.equals(name)) {
                return "ModernFix's FilePackResourcesMixin (stability level BETA) indexes zipped packs itself";
            }
            // read yields null when the class cannot be loaded, and problem turns that into a
            // refusal.
            String problem = problem(name, read(name));
            if (problem != null) return problem;
        }
        return null;
    }

    static boolean ours(String name) {
        return name.startsWith("bons.furious.")
                || name.startsWith("bons.pure.")
                || name.startsWith("gallafen.");
    }

    /**
     * Checks run in order: an untested name, then a missing node, then a hash mismatch; null means
     * the class is accepted.
     */
    public static String problem(String name, ClassNode node) {
        String expected = TESTED.get(name);
        if (expected == null) return name + " is applied to FilePackResources and was not tested with this switch";
        if (node == null) return name + " could not be read to compare it with the tested build";
        if (!expected.equals(print(node))) return name + " differs from the build this switch was tested with";
        return null;
    }

    /**
     * Each method becomes one line of name, descriptor, Fingerprint.of output and annotations.
     * Sorting makes the hash independent of method order in the class file. The joined lines are
     * hashed with SHA-256 into 64 lowercase hex characters.
     */
    public static String print(ClassNode node) {
        List<String> lines = new ArrayList<>();
        for (MethodNode m : node.methods) {
            StringBuilder sb = new StringBuilder(m.name).append(m.desc).append(' ').append(Fingerprint.of(m));
            annotations(sb, m.visibleAnnotations);
            annotations(sb, m.invisibleAnnotations);
            lines.add(sb.toString());
        }
        Collections.sort(lines);
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            // Shift binds tighter than the mask, so the high nibble comes first with sign
            // extension masked off; byte -1 (0xFF) gives 15 and 15, written "ff".
            for (byte b : d) hex.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
            return hex.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * A null list means the method has no annotations of that kind and adds nothing.
     */
    private static void annotations(StringBuilder sb, List<AnnotationNode> list) {
        if (list == null) return;
        for (AnnotationNode a : list) { sb.append(" @"); value(sb, a); }
    }

    /**
     * Renders ASM annotation values: nested annotations as desc(name=value,...), lists in
     * brackets, enum pairs as descriptor.value, types by descriptor, anything else by toString.
     * The pair loop ignores an unpaired trailing element.
     */
    private static void value(StringBuilder sb, Object v) {
        if (v instanceof AnnotationNode a) {
            sb.append(a.desc).append('(');
            if (a.values != null) for (int i = 0; i + 1 < a.values.size(); i += 2) {
                sb.append(a.values.get(i)).append('=');
                value(sb, a.values.get(i + 1));
                sb.append(',');
            }
            sb.append(')');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (Object x : l) { value(sb, x); sb.append(','); }
            sb.append(']');
        } else if (v instanceof String[] e) {
            sb.append(e[0]).append('.').append(e[1]);
        } else if (v instanceof Type t) {
            sb.append(t.getDescriptor());
        } else sb.append(v);
    }

    /**
     * Any failure yields null.
     */
    private static ClassNode read(String name) {
        try { return MixinService.getService().getBytecodeProvider().getClassNode(name); }
        catch (Throwable t) { return null; }
    }
}
