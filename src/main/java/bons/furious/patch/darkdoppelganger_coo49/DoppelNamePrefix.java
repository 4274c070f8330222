package bons.furious.patch.darkdoppelganger_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks whether a boss bar name starts with "Dark Doppelganger" by visiting its pieces, instead of
 * flattening the whole name into a string first. Names of other shapes than {@link #plain} accepts
 * are left to the wrapped call.
 */
public final class DoppelNamePrefix {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.darkdoppelgangerBossBarPrefixCheck", "true"));

    public static final String PREFIX = "Dark Doppelganger";

    private static final Optional<Boolean> MATCH = Optional.of(true);
    private static final Optional<Boolean> DIFFERS = Optional.of(false);

    private static volatile boolean announced;

    private DoppelNamePrefix() {}

    /** {@code @WrapOperation} body: answers {@link #PREFIX} when the name starts with it and
     * {@code ""} otherwise. */
    public static String answer(Component name, Operation<String> original) {
        if (!enabled || name == null || !plain(name, 0)) {
            return original.call(name);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: darkdoppelganger_boss_bar_prefix_check applies"
                    + " (boss bar names are compared as they are visited)");
        }
        return startsWithPrefix(name) ? PREFIX : "";
    }

    /** Visits the name's pieces until the prefix is matched or a character differs; a name shorter
     * than the prefix does not start with it. */
    public static boolean startsWithPrefix(Component name) {
        var result = name.visit(new Prefix());
        return result.isPresent() && result.get();
    }

    private static final class Prefix implements FormattedText.ContentConsumer<Boolean> {
        private int pos;

        @Override
        public Optional<Boolean> accept(String piece) {
            int n = piece.length();
            for (int i = 0; i < n; i++) {
                if (piece.charAt(i) != PREFIX.charAt(pos)) {
                    return DIFFERS;
                }
                if (++pos == PREFIX.length()) {
                    return MATCH;
                }
            }
            return Optional.empty();
        }
    }

    /**
     * True for trees made only of {@code MutableComponent}s whose contents are empty, literal,
     * keybind or translatable text, where translation arguments are such components, strings,
     * boxed primitives or {@code null}, at most 64 levels deep.
     */
    public static boolean plain(Component component, int depth) {
        if (depth > 64 || component == null || component.getClass() != MutableComponent.class) {
            return false;
        }
        var contents = component.getContents();
        if (contents.getClass() == TranslatableContents.class) {
            for (Object arg : ((TranslatableContents) contents).getArgs()) {
                if (arg == null) {
                    continue;
                }
                if (arg instanceof Component argComponent) {
                    if (!plain(argComponent, depth + 1)) {
                        return false;
                    }
                    continue;
                }
                var argClass = arg.getClass();
                if (argClass != String.class && argClass != Integer.class && argClass != Long.class
                        && argClass != Short.class && argClass != Byte.class && argClass != Double.class
                        && argClass != Float.class && argClass != Boolean.class && argClass != Character.class) {
                    return false;
                }
            }
        } else {
            var cls = contents.getClass();
            if (contents != PlainTextContents.EMPTY && cls != PlainTextContents.LiteralContents.class
                    && cls != KeybindContents.class) {
                return false;
            }
        }
        var siblings = component.getSiblings();
        for (int i = 0, n = siblings.size(); i < n; i++) {
            if (!plain(siblings.get(i), depth + 1)) {
                return false;
            }
        }
        return true;
    }
}
