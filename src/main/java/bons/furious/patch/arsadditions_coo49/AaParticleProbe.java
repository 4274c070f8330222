/*
 * Inspects the bytecode of LevelRenderer and ClientLevel, handed over once their probe mixins have
 * applied, and records for each class whether its listed particle methods are intact. A method
 * fails when it is missing, carries a MixinMerged annotation naming a mixin outside ALLOWED, or
 * directly calls a same-class method merged by such a mixin. ok() turns true only after both
 * classes have passed, and note() gives the latest failure reason.
 */
package bons.furious.patch.arsadditions_coo49;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Checks, once the probe mixins have applied, that the particle methods of
 * LevelRenderer and ClientLevel are neither replaced nor changed by a mixin
 * outside {@link #ALLOWED}.
 */
public final class AaParticleProbe {

    /**
     * Type descriptor of Mixin's MixinMerged annotation, which Mixin puts on each method it merges
     * into a target.
     */
    static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    /**
     * Mixins whose merged methods do not fail the probe.
     */
    static final Set<String> ALLOWED = Set.of(
            "org.valkyrienskies.mod.mixin.feature.transform_particles.MixinLevelRenderer");

    /**
     * Name and JVM descriptor pairs; both must match exactly, so an overload with another
     * descriptor is not checked.
     */
    public static final String[][] LEVEL_RENDERER = {
            {"addParticle", "(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)V"},
            {"addParticle", "(Lnet/minecraft/core/particles/ParticleOptions;ZZDDDDDD)V"},
            {"addParticleInternal", "(Lnet/minecraft/core/particles/ParticleOptions;ZZDDDDDD)Lnet/minecraft/client/particle/Particle;"},
            {"calculateParticleLevel", "(Z)Lnet/minecraft/client/ParticleStatus;"},
    };

    public static final String[][] CLIENT_LEVEL = {
            {"addParticle", "(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"},
    };

    /**
     * False until the matching probe has run and found its class intact.
     */
    private static volatile boolean levelRendererOk;
    private static volatile boolean clientLevelOk;

    /**
     * Holds only the latest failure reason; a passing probe leaves it unchanged.
     */
    private static volatile String note = "its probes did not run";

    private AaParticleProbe() {}

    /**
     * The mixin named by the method's MixinMerged annotation, dotted, or null.
     */
    static String mergedBy(MethodNode m) {
        for (var list : Arrays.asList(m.visibleAnnotations, m.invisibleAnnotations)) {
            if (list == null) continue;
            for (var a : list) {
                if (!MERGED.equals(a.desc) || a.values == null) continue;
                // ASM stores annotation values as alternating name and value entries, so the loop
                // steps by two and reads the entry after "mixin".
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    if ("mixin".equals(a.values.get(i))) {
                        // Slashes become dots so the name can be compared with the dotted names in
                        // ALLOWED.
                        return String.valueOf(a.values.get(i + 1)).replace('/', '.');
                    }
                }
            }
        }
        return null;
    }

    /**
     * Why the listed methods of {@code now} are missing, replaced by a merged
     * method, or call into one, or null when they are intact.
     */
    public static String verdict(ClassNode now, String[][] methods) {
        if (now == null) return "the class could not be read";
        Map<String, String> handlers = new HashMap<>();
        // Indexes every merged method by name plus descriptor so the calls checked below can be
        // traced to the mixin that added their target.
        for (MethodNode m : now.methods) {
            String by = mergedBy(m);
            if (by != null) handlers.put(m.name + m.desc, by);
        }
        for (String[] t : methods) {
            MethodNode m = null;
            for (MethodNode x : now.methods) {
                if (x.name.equals(t[0]) && x.desc.equals(t[1])) m = x;
            }
            if (m == null) return now.name + "." + t[0] + " is missing";
            String own = mergedBy(m);
            if (own != null && !ALLOWED.contains(own)) return now.name + "." + t[0] + " is replaced by " + own;
            for (AbstractInsnNode n : m.instructions) {
                // Only calls whose owner is this same class are checked; a call into another
                // class's merged method is not seen.
                if (n instanceof MethodInsnNode call && call.owner.equals(now.name)) {
                    String by = handlers.get(call.name + call.desc);
                    if (by != null && !ALLOWED.contains(by)) return now.name + "." + t[0] + " is changed by " + by;
                }
            }
        }
        // Null means every listed method passed all three checks.
        return null;
    }

    static void recordLevelRenderer(ClassNode now) {
        record(now, LEVEL_RENDERER, true);
    }

    static void recordClientLevel(ClassNode now) {
        record(now, CLIENT_LEVEL, false);
    }

    private static void record(ClassNode now, String[][] methods, boolean renderer) {
        String why;
        try {
            why = verdict(now, methods);
        } catch (Throwable t) {
            why = "the probe failed: " + t;
        }
        // A pass only ever sets its flag to true; a failure leaves the flag as it was and only
        // replaces the note.
        if (why == null) {
            if (renderer) levelRendererOk = true;
            else clientLevelOk = true;
        } else {
            note = why;
        }
    }

    /**
     * Overwrites both flags directly, without running verdict.
     */
    public static void set(boolean renderer, boolean clientLevel) {
        levelRendererOk = renderer;
        clientLevelOk = clientLevel;
    }

    public static boolean ok() {
        return levelRendererOk && clientLevelOk;
    }

    public static String note() {
        return note;
    }
}
