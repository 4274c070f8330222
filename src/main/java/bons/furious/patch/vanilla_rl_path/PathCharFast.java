package bons.furious.patch.vanilla_rl_path;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * vanilla_rl_path_char_fast. Answers the per-character path check of ResourceLocation for
 * {@code [a-z0-9_./-]} with range comparisons instead of the original call, but only while
 * ResourceLocation carries no mixin-merged member that is not known here.
 *
 *   -Dbons_and_furious.rlPathCharFast=false      off
 *   -Dbons_and_furious.rlPathCharFast.shadow=true run the original for every character, count every difference
 */
public final class PathCharFast {

    /**
     * Any value other than "false" (in any case) leaves the patch on, and so does a missing
     * property.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.rlPathCharFast", "true"));
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.rlPathCharFast.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Mixins known to merge members into ResourceLocation, with the member names they add. */
    static final Map<String, Set<String>> KNOWN = Map.of(
            "bons.furious.mixin.vanilla_rl_path.ResourceLocationPathCharMixin",
                    Set.of("bons$pathChar"),
            "net.irisshaders.iris.mixin.texture.MixinResourceLocation",
                    Set.of("iris$blockDUMMY", "iris$allowInvalidPaths"),
            "dev.tomwmth.citreforged.mixin.broken_paths.ResourceLocationMixin",
                    Set.of("citresewn$brokenpaths$processBrokenPaths"),
            "traben.entity_texture_features.mixin.mixins.MixinIdentifier",
                    Set.of("etf$illegalPathOverride", "allowPathAndLog"),
            "dev.uncandango.alltheleaks.mixin.core.main.ResourceLocationMixin",
                    Set.of("atl$internStrings"),
            "malte0811.ferritecore.mixin.mrl.ResourceLocationAccess",
                    Set.of("setNamespace", "setPath"),
            "bons.furious.mixin.vanilla_lookup_loops.ResourceLocationStringMixin",
                    Set.of("bons$keptText", "bons$keepText")
    );

    /** 0 not checked yet, 1 only known members, 2 an unknown member or a failed check. */
    private static volatile int neighbours;

    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();

    private PathCharFast() {}

    /** Whether {@code c} is in {@code [a-z0-9_./-]}. */
    public static boolean accepted(char c) {
        // ASCII only. Every other character, including uppercase letters, goes to the original
        // call.
        return (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9')
                || c == '_' || c == '-' || c == '/' || c == '.';
    }

    public static boolean pathChar(char c, Operation<Boolean> original) {
        // The fast path can only answer true. Rejected characters always get the original answer,
        // so wider rules added by other mixins still apply.
        if (!enabled || !accepted(c) || !neighboursKnown()) {
            return original.call(c);
        }
        // In shadow mode the original's answer is returned, not the fast one.
        return SHADOW ? shadow(c, original) : true;
    }

    private static boolean shadow(char c, Operation<Boolean> original) {
        boolean answer = original.call(c);
        SHADOW_CHECKS.incrementAndGet();
        // A mismatch is a character the fast path accepts that the original rejected.
        if (!answer) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged, but the counter keeps counting.
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_rl_path_char_fast SHADOW MISMATCH {}: "
                        + "validPathChar('{}', U+{}) answered false, the switch would answer true", m, c, Integer.toHexString(c));
            }
        }
        return answer;
    }

    static boolean neighboursKnown() {
        int n = neighbours;
        // Once a result is stored it is never rechecked. Several threads may run check() at the
        // same time, and each stores the same kind of answer.
        if (n == 0) {
            // check() may lead back here on the same thread. Returning false sends the character
            // to the original call.
            if (CHECKING.get() != null) {
                // re-entered while the check runs on this thread: stay off until it settles
                return false;
            }
            CHECKING.set(Boolean.TRUE);
            try {
                n = check();
            } finally {
                CHECKING.remove();
            }
        }
        return n == 1;
    }

    private static final ThreadLocal<Boolean> CHECKING = new ThreadLocal<>();

    /** Looks for unknown mixin-merged members on ResourceLocation, stores and logs the answer. */
    private static int check() {
        String other;
        try {
            other = unknownMember(net.minecraft.resources.ResourceLocation.class);
        } catch (Throwable t) {
            // A failed check counts as an unknown member, so the fast path stays off.
            other = "(check failed: " + t + ")";
        }
        int n = other == null ? 1 : 2;
        neighbours = n;
        // Logged once, even when several threads run the check.
        if (ANNOUNCED.compareAndSet(false, true)) {
            if (other != null) {
                LOGGER.info("Bons and Furious: vanilla_rl_path_char_fast stays off because "
                        + "ResourceLocation also carries {}", other);
            } else {
                LOGGER.info("Bons and Furious: vanilla_rl_path_char_fast: ResourceLocation paths "
                        + "check [a-z0-9_./-] without the per-character validPathChar call{}",
                        SHADOW ? " (SHADOW MODE: the original call runs for every character and is compared)" : "");
            }
        }
        return n;
    }

    /** The ResourceLocation member names this patch relies on. */
    static final Set<String> RELIED_ON = Set.of("isValidPath", "validPathChar");

    /**
     * The first mixin-merged method not listed in {@link #KNOWN} whose name is relied on or
     * contains a '$', as "mixin -> name"; null when there is none.
     */
    static String unknownMember(Class<?> type) {
        // Only methods declared on the class itself are inspected. Fields and inherited methods
        // are not.
        for (Method m : type.getDeclaredMethods()) {
            org.spongepowered.asm.mixin.transformer.meta.MixinMerged merged =
                    m.getAnnotation(org.spongepowered.asm.mixin.transformer.meta.MixinMerged.class);
            if (merged == null) continue;
            String name = m.getName();
            Set<String> names = KNOWN.get(merged.mixin());
            // A known mixin that merges a name not listed for it falls through to the checks
            // below.
            if (names != null && knownName(name, names)) continue;
            // Other unknown merged methods, whose names have no '$' and are not relied on, are
            // ignored.
            if (RELIED_ON.contains(name) || name.indexOf('$') >= 0) {
                return merged.mixin() + " -> " + name;
            }
        }
        return null;
    }

    /** The name itself, or a name ending in "$" plus the name. */
    private static boolean knownName(String member, Set<String> names) {
        for (String n : names) {
            // The suffix match covers prefixed handler names. For example,
            // "handler$zza000$bons$pathChar" ends in "$bons$pathChar", so it matches
            // "bons$pathChar".
            if (member.equals(n) || member.endsWith("$" + n)) return true;
        }
        return false;
    }
}
