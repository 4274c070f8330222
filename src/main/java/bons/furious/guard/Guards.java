package bons.furious.guard;

import bons.pure.config.PureConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decides from the guard table {@code /bons_and_furious.guards.tsv} whether one of our mixins is
 * withdrawn. A row {@code mixin<TAB><mixin class><TAB><mod id><TAB><feature key>} withdraws its
 * mixin when the feature key is set to false in {@code bons_and_furious.properties}, or when the mod
 * is not loaded; an empty mod or key sets no condition, and an unknown mod list lets the mixin
 * proceed. A mixin without a row, such as another mod's, is never withdrawn. Runs before any game
 * class loads and never throws.
 */
public final class Guards {

    static final String TABLE = "/bons_and_furious.guards.tsv";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /** Each disabled key and each absent mod is logged once. */
    private static final Set<String> SAID = ConcurrentHashMap.newKeySet();

    private Guards() {}

    private record Row(String mod, String key) {}

    private static final class Table {
        static final Map<String, Row> ROWS = load();

        private static Map<String, Row> load() {
            Map<String, Row> rows = new HashMap<>();
            try (InputStream in = Guards.class.getResourceAsStream(TABLE)) {
                if (in == null) {
                    LOGGER.warn("Bons and Furious: the guard table {} is missing; no mixin is withdrawn", TABLE);
                    return rows;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] c = line.split("\t", -1);
                    if (c.length < 2 || !c[0].equals("mixin")) continue;
                    rows.put(c[1].trim(), new Row(c.length > 2 ? c[2].trim() : "", c.length > 3 ? c[3].trim() : ""));
                }
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: the guard table {} could not be read ({}); no mixin is withdrawn", TABLE, t.toString());
                rows.clear();
            }
            return rows;
        }
    }

    public static boolean shouldCancel(String mixin) {
        try {
            Row row = Table.ROWS.get(mixin);
            if (row == null) return false;
            if (!row.key().isEmpty() && !PureConfig.isEnabled(row.key())) {
                if (SAID.add(row.key())) {
                    LOGGER.info("Bons and Furious: {} is off ({}=false in {}); its mixins are not applied", row.key(), row.key(), PureConfig.FILE);
                }
                return true;
            }
            if (!row.mod().isEmpty()) {
                LoadingModList mods = LoadingModList.get();
                if (mods != null && mods.getModFileById(row.mod()) == null) {
                    if (SAID.add("mod " + row.mod())) {
                        LOGGER.debug("Bons and Furious: {} is not loaded; the mixins aimed at it are not applied", row.mod());
                    }
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            // Unknown means proceed.
            return false;
        }
    }
}
