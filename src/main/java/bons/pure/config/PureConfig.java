package bons.pure.config;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;

/**
 * The user's settings, {@code bons_and_furious.properties} in the game's config folder: one
 * {@code feature_key=value} line per setting. The file is read once, on first use; a missing file
 * or key gives the caller's default, so every feature is on unless the file turns it off. Usable at
 * mixin-plugin time: it touches no game class.
 */
public final class PureConfig {

	public static final String FILE = "bons_and_furious.properties";

	private PureConfig() {}

	/** Read on first use, once per run. */
	private static final class Values {
		static final Properties P = load();

		private static Properties load() {
			Properties p = new Properties();
			try {
				Path dir = FMLPaths.CONFIGDIR.get();
				Path file = dir == null ? null : dir.resolve(FILE);
				if (file != null && Files.isRegularFile(file)) {
					try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
						p.load(in);
					}
				}
			} catch (Throwable t) {
				// An unreadable file counts as absent: every setting keeps its default.
				p.clear();
				LogManager.getLogger("Bons and Furious").warn("Bons and Furious: {} could not be read ({}); every setting keeps its default", FILE, t.toString());
			}
			return p;
		}
	}

	private static String raw(String key) {
		String v = Values.P.getProperty(key);
		return v == null ? null : v.trim();
	}

	/** False only when the key is set to {@code false} (any case); a missing or other value is true. */
	public static boolean isEnabled(String key) {
		return !"false".equalsIgnoreCase(raw(key));
	}

	/** The key's integer clamped into {@code [min, max]}; {@code def} when missing or malformed. */
	public static int intValue(String key, int def, int min, int max) {
		String v = raw(key);
		if (v == null) return def;
		try {
			return (int) Math.max(min, Math.min(max, Long.parseLong(v)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The key's number clamped into {@code [min, max]}; {@code def} when missing, malformed or NaN. */
	public static double doubleValue(String key, double def, double min, double max) {
		String v = raw(key);
		if (v == null) return def;
		try {
			double d = Double.parseDouble(v);
			return Double.isNaN(d) ? def : Math.max(min, Math.min(max, d));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
