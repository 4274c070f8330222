package bons.furious.patch.crittersandcompanions_c2;

import bons.pure.config.PureConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The entity class names read from the {@code bons_and_furious.*.entity_classes.json}
 * data files, either from the folders named by {@link #PROPERTY} or from the jar's
 * resources for each mixin configuration group.
 *
 * <p>An entry may name a config {@code key} and a {@code mod}; it is included only when
 * the key is enabled and the mod is loaded.
 */
final class EntityClassRegistrations {
    /**
     * Holds one or more folders, separated by ';' or by the platform path separator.
     */
    static final String PROPERTY = "bons_and_furious.entityClassCountLayer.registrations";
    static final String PREFIX = "bons_and_furious.";
    static final String MIXINS = ".mixins.json";
    static final String SUFFIX = ".entity_classes.json";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final Pattern CONFIG =
            Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private EntityClassRegistrations() {}

    /**
     * @param names the class names, built-in ones first
     * @param groups the group each class name came from, one entry per class name
     *     ({@code ""} for built-in names)
     * @param files how many data files were read
     * @param skipped how many entries or files could not be used
     * @param source where the data files were looked for
     */
    record Table(String[] names, String[] groups, int files, int skipped, String source) {}

    static Table load(String[] builtIn) {
        // built-in names first; the first group to name a class keeps it
        Map<String, String> byName = new LinkedHashMap<>();
        for (String name : builtIn) {
            // Built-in names go in first with group "", so a data file naming the same class
            // cannot take it over.
            byName.putIfAbsent(name, "");
        }
        int files = 0;
        int skipped = 0;
        String source;
        // file name (without the prefix and the suffix) -> its text, so the table is
        // read in one pass whichever way the files are found
        TreeMap<String, String> texts = new TreeMap<>();
        try {
            String override = System.getProperty(PROPERTY);
            if (override != null && !override.isBlank()) {
                source = "folders " + override;
                // Blank pieces such as the one in "a;;b" are skipped, and so are folders that do
                // not exist.
                for (String folder : override.split("[;" + java.io.File.pathSeparator + "]")) {
                    if (folder.isBlank()) {
                        continue;
                    }
                    Path dir = Paths.get(folder.trim());
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (DirectoryStream<Path> in = Files.newDirectoryStream(
                            dir, PREFIX + "*" + SUFFIX)) {
                        for (Path file : in) {
                            String name = file.getFileName().toString();
                            // If two folders hold the same file name, the earlier folder wins. For
                            // example, "bons_and_furious.foo.entity_classes.json" is keyed as
                            // "foo".
                            texts.putIfAbsent(
                                    name.substring(PREFIX.length(), name.length() - SUFFIX.length()),
                                    Files.readString(file, StandardCharsets.UTF_8));
                        }
                    }
                }
            } else {
                // the groups whose .mixins.json the jar's mods.toml names, else the
                // groups listed in the guard table
                List<String> groups = modsTomlGroups();
                source = "the jar's mixin configs";
                if (groups.isEmpty()) {
                    groups = guardTableGroups();
                    source = "the guard table";
                }
                for (String group : groups) {
                    String text = resource("/" + PREFIX + group + SUFFIX);
                    if (text != null) {
                        // A group with no data file in the jar is skipped and is not counted in
                        // files.
                        texts.put(group, text);
                    }
                }
            }
        } catch (Throwable t) {
            source = "nothing (" + t + ")";
            LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer could not list the registered "
                            + "entity classes ({}); it counts its built-in entries only",
                    t.toString());
            texts.clear();
        }
        // Files are read in sorted key order, so when two files name the same class, the one whose
        // key sorts first keeps it.
        for (Map.Entry<String, String> file : texts.entrySet()) {
            // This count includes files that later turn out to be malformed.
            files++;
            try {
                JsonObject root = JsonParser.parseString(file.getValue()).getAsJsonObject();
                JsonArray entries = root.getAsJsonArray("entries");
                if (entries == null) {
                    throw new IllegalArgumentException("no \"entries\" array");
                }
                for (JsonElement e : entries) {
                    JsonObject entry = e.getAsJsonObject();
                    String name = entry.has("class") ? entry.get("class").getAsString().trim() : "";
                    if (name.isEmpty()) {
                        // no name, nothing to count; the file above is still counted
                        skipped++;
                        LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer: an entry of {}{}{} has "
                                        + "no class name; it is skipped", PREFIX, file.getKey(), SUFFIX);
                        continue;
                    }
                    String key = entry.has("key") ? entry.get("key").getAsString().trim() : "";
                    String mod = entry.has("mod") ? entry.get("mod").getAsString().trim() : "";
                    // Both conditions must hold, and an empty key or mod means no condition. An
                    // excluded entry does not claim its name.
                    if ((!key.isEmpty() && !keyEnabled(key)) || !mod.isEmpty() && !modLoaded(mod)) {
                        continue;
                    }
                    byName.putIfAbsent(name, file.getKey());
                }
            } catch (Throwable t) {
                // a malformed file is skipped and named in the warning
                skipped++;
                LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer could not read {}{}{} ({}); its "
                                + "classes are not counted", PREFIX, file.getKey(), SUFFIX, t.toString());
            }
        }
        return new Table(
                byName.keySet().toArray(new String[0]),
                byName.values().toArray(new String[0]),
                files,
                skipped,
                source);
    }

    private static boolean keyEnabled(String key) {
        try {
            return PureConfig.isEnabled(key);
        } catch (Throwable t) {
            // A key whose state cannot be read is treated as enabled.
            return true;
        }
    }

    private static boolean modLoaded(String mod) {
        try {
            LoadingModList list = LoadingModList.get();
            // When no mod list is available yet, every mod is treated as loaded.
            return list == null || list.getModFileById(mod) != null;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * The mixin configuration groups named by the {@code config =} lines of the jar's
     * {@code neoforge.mods.toml}; empty when the file is absent or cannot be read.
     */
    private static List<String> modsTomlGroups() {
        List<String> groups = new ArrayList<>();
        try (InputStream in = EntityClassRegistrations.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (in == null) {
                return groups;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // The ^ anchor still allows leading whitespace, but lines such as "#config=" do
                // not match.
                Matcher m = CONFIG.matcher(line);
                if (!m.find()) {
                    continue;
                }
                String name = m.group(1).trim();
                // The length check keeps the group from being empty. For example,
                // "bons_and_furious.x.mixins.json" gives "x".
                if (name.startsWith(PREFIX) && name.endsWith(MIXINS)
                        && name.length() > PREFIX.length() + MIXINS.length()) {
                    String group = name.substring(PREFIX.length(), name.length() - MIXINS.length());
                    if (!groups.contains(group)) {
                        groups.add(group);
                    }
                }
            }
            return groups;
        } catch (IOException | RuntimeException e) {
            // A read failure part-way returns an empty list rather than a partial one, so load
            // falls back to the guard table.
            groups.clear();
            return groups;
        }
    }

    // the fourth package segment of each mixin class listed in the guard table, sorted
    private static List<String> guardTableGroups() {
        List<String> groups = new ArrayList<>();
        try (InputStream in = EntityClassRegistrations.class.getResourceAsStream("/bons_and_furious.guards.tsv")) {
            if (in == null) {
                return groups;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            Set<String> found = new TreeSet<>();
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("mixin\tbons.furious.mixin.")) {
                    continue;
                }
                // The class name is the text between "mixin\t" and the next tab; a line with no
                // second tab is skipped.
                int tab = line.indexOf('\t', "mixin\t".length());
                if (tab < 0) {
                    continue;
                }
                String[] parts = line.substring("mixin\t".length(), tab).split("\\.");
                // "bons.furious.mixin.foo.Bar" splits into five parts and gives group "foo";
                // shorter names are skipped. The TreeSet sorts the groups and removes duplicates.
                if (parts.length >= 5) {
                    found.add(parts[3]);
                }
            }
            groups.addAll(found);
            return groups;
        } catch (IOException | RuntimeException e) {
            groups.clear();
            return groups;
        }
    }

    private static String resource(String path) throws IOException {
        try (InputStream in = EntityClassRegistrations.class.getResourceAsStream(path)) {
            // This returns null when the resource is absent, and the bytes are decoded as UTF-8.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
