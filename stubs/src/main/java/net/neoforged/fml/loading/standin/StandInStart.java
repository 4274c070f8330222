// Part of the stand-in for NeoForge's loader: the start. Loads every mixin target as the game would, runs Mixin's audit and reports per group.
package net.neoforged.fml.loading.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.neoforged.fml.loading.StandInLoader;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class StandInStart {
    /** One mixin config: its mixins applied, withdrawn (with by whom) and failed (with the error). */
    public record Group(String name, List<String> applied, List<String> withdrawn, List<String> failed) {
        public String line() {
            return name + ": applied " + applied.size() + " " + applied + "; withdrawn " + withdrawn.size() + " "
                + withdrawn + "; failed " + failed.size() + (failed.isEmpty() ? "" : " [" + String.join(" | ", failed) + "]");
        }
    }

    private StandInStart() {}

    /**
     * Unlike a game launch, nothing runs after the loading: the process prints one line per group
     * and a total. It exits with 2 if run threw, with 1 if any group lists a failure, and
     * otherwise with 0.
     */
    public static void main(String[] args) {
        List<Group> groups;
        try {
            groups = run();
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(2);
            return;
        }
        int applied = 0, withdrawn = 0, failed = 0;
        for (Group g : groups) {
            System.out.println(g.line());
            applied += g.applied().size();
            withdrawn += g.withdrawn().size();
            failed += g.failed().size();
        }
        System.out.println("total: " + groups.size() + " groups; applied " + applied + "; withdrawn " + withdrawn + "; failed " + failed);
        System.out.flush();
        System.exit(failed > 0 ? 1 : 0);
    }

    /** Loads every target of every mixin served, runs Mixin's audit, and returns one group per config (plus "(host)" for the rest). */
    public static synchronized List<Group> run() {
        if (!StandInLoader.booted()) throw new IllegalStateException("the host is not running: start the JVM with -javaagent:<stubs jar>");
        Set<String> targets = new TreeSet<>();
        for (Journal.Config c : Journal.configs()) {
            for (String m : c.mixins()) if (!Journal.withdrawals(m).containsKey("*")) targets.addAll(StandInService.targetsOf(m));
        }
        for (String t : targets) {
            try {
                // Loads without initializing, so no target's static initializer runs here, whereas
                // the game initializes each class on first use.
                Class.forName(t, false, StandInLoader.LOADER);
            } catch (ClassNotFoundException e) {
                Journal.missing(t);
            } catch (Throwable e) {
                if (Journal.classError(t) == null) Journal.fail(t, e);
            }
        }
        try {
            MixinEnvironment.getCurrentEnvironment().audit();
        } catch (Throwable e) {
            Journal.fail("Mixin audit", e);
        }
        return report();
    }

    /** Runs the start in a new JVM with these JVM options (e.g. -D properties), the same class path and the host agent; returns its report lines. */
    public static List<String> fork(List<String> jvmOptions) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-javaagent:" + StandInLoader.home()));
        cmd.addAll(jvmOptions);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), StandInStart.class.getName()));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            List<String> lines = out.lines().toList();
            p.waitFor();
            return lines;
        }
    }

    private static List<Group> report() {
        List<Journal.Failure> failures = Journal.failures();
        Set<Journal.Failure> claimed = new HashSet<>();
        Map<String, Journal.Config> served = new LinkedHashMap<>();
        for (Journal.Config c : Journal.configs()) served.put(c.name(), c);
        List<Group> groups = new ArrayList<>();
        for (String name : StandInLoader.configs()) {
            Journal.Config c = served.remove(name);
            if (c != null) groups.add(group(c, failures, claimed));
            else groups.add(new Group(groupName(name), List.of(), List.of(), List.of("config " + name + " could not be read" + why(failures, claimed, name))));
        }
        for (Journal.Config c : served.values()) groups.add(group(c, failures, claimed));
        List<String> rest = new ArrayList<>();
        for (Journal.Failure f : failures) if (!claimed.contains(f)) rest.add(f.subject() + ": " + brief(f, null));
        if (!rest.isEmpty()) groups.add(new Group("(host)", List.of(), List.of(), rest));
        return groups;
    }

    private static Group group(Journal.Config c, List<Journal.Failure> failures, Set<Journal.Failure> claimed) {
        List<String> applied = new ArrayList<>(), withdrawn = new ArrayList<>(), failed = new ArrayList<>();
        for (String m : c.otherSide()) withdrawn.add(relative(c, m) + " (by the host: not for the " + (StandInLoader.server() ? "server" : "client") + ")");
        for (String m : c.mixins()) {
            String rel = relative(c, m);
            Map<String, String> w = Journal.withdrawals(m);
            if (w.containsKey("*")) {
                withdrawn.add(rel + " (by " + w.get("*") + ")");
                continue;
            }
            String error = null;
            for (Journal.Failure f : failures) {
                if (f.subject().equals(m) || f.subject().equals(c.name()) || mentions(f.text(), m, m.replace('.', '/'), c.name() + ":" + rel)) {
                    claimed.add(f);
                    if (error == null) error = brief(f, m);
                }
            }
            List<String> targets = StandInService.targetsOf(m);
            Set<String> by = new LinkedHashSet<>();
            for (String t : targets) {
                if (w.containsKey(t)) {
                    by.add(w.get(t));
                } else if (Journal.classError(t) != null) {
                    for (Journal.Failure f : failures) if (f.subject().equals(t) || mentions(f.text(), t)) claimed.add(f);
                    if (error == null) error = "target " + t + " did not weave: " + brief(new Journal.Failure(t, "", Journal.classError(t)), m);
                } else if (!Journal.appliedTo(m).contains(t) && error == null) {
                    error = Journal.isMissing(t) ? "target " + t + " not found" : "not applied to " + t + warning(m, c.name() + ":" + rel);
                }
            }
            if (targets.isEmpty() && error == null) error = "no @Mixin targets could be read (is the mixin class there?)";
            if (error != null) failed.add(rel + ": " + error);
            else if (by.size() > 0 && Journal.appliedTo(m).isEmpty()) withdrawn.add(rel + " (by " + String.join(", ", by) + ")");
            else applied.add(rel);
        }
        return new Group(groupName(c.name()), applied, withdrawn, failed);
    }

    private static String relative(Journal.Config c, String mixin) {
        return mixin.startsWith(c.pkg() + ".") ? mixin.substring(c.pkg().length() + 1) : mixin;
    }

    /** {@code bons_and_furious.noise.mixins.json} gives {@code noise}. */
    private static String groupName(String config) {
        String g = config.endsWith(".mixins.json") ? config.substring(0, config.length() - ".mixins.json".length()) : config;
        int dot = g.indexOf('.');
        return dot > 0 && dot < g.length() - 1 ? g.substring(dot + 1) : g;
    }

    private static boolean mentions(String text, String... names) {
        for (String name : names) {
            for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + 1)) {
                int end = i + name.length();
                if (end == text.length() || !Character.isJavaIdentifierPart(text.charAt(end))) return true;
            }
        }
        return false;
    }

    private static String why(List<Journal.Failure> failures, Set<Journal.Failure> claimed, String name) {
        for (Journal.Failure f : failures) {
            if (mentions(f.text(), name)) {
                claimed.add(f);
                return ": " + brief(f, null);
            }
        }
        return "";
    }

    private static String warning(String... names) {
        for (String w : Journal.warnings()) if (mentions(w, names)) return " (" + oneLine(w) + ")";
        return "";
    }

    /** One line about a failure: the first error of its chain that names the mixin, else its root cause. */
    private static String brief(Journal.Failure f, String mixin) {
        Throwable pick = null;
        for (Throwable t = f.error(); t != null; t = t.getCause() == t ? null : t.getCause()) {
            pick = t;
            if (mixin != null && mentions(String.valueOf(t.getMessage()), mixin, mixin.substring(mixin.lastIndexOf('.') + 1))) break;
        }
        return oneLine(pick == null ? f.message() : pick.getClass().getSimpleName() + ": " + pick.getMessage());
    }

    private static String oneLine(String s) {
        String line = s.strip().replaceAll("\\s*\\R\\s*", " / ");
        return line.length() > 400 ? line.substring(0, 400) + "…" : line;
    }
}
