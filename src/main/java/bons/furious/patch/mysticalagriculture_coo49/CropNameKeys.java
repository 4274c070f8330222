package bons.furious.patch.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.api.crop.Crop;

import org.apache.logging.log4j.LogManager;

/** {@code mysticalagriculture_crop_name_key_memo}: a crop's name key is formatted once, for crop
 *  classes that keep the base's own id getters. Selected by
 *  {@code bons_and_furious.mysticalagricultureCropNameKeyMemo}. */
public final class CropNameKeys {
    /**
     * Any value but "false", in any case, leaves the memo on; an unset property also means on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.mysticalagricultureCropNameKeyMemo", "true"));
    /** A distinct instance, so it can be told apart by identity from any equal string. */
    public static final String NOT_PLAIN = new String("(a crop class with its own id getters)");
    private static volatile boolean announced;
    /**
     * ClassValue computes the answer once per class and keeps it with that class.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod also finds inherited public methods, so a subclass overriding any of
                // the three is not plain.
                return type.getMethod("getId").getDeclaringClass() == Crop.class
                    && type.getMethod("getName").getDeclaringClass() == Crop.class
                    && type.getMethod("getModId").getDeclaringClass() == Crop.class;
            } catch (Throwable t) {
                // an unknowable answer is not plain
                return Boolean.FALSE;
            }
        }
    };

    private CropNameKeys() {
    }

    /** Whether the class inherits getId, getName and getModId from {@link Crop}; answered once per class. */
    public static boolean plain(Class<?> type) {
        return PLAIN.get(type);
    }

    /** The crop name format with two string (or null) arguments is joined directly; anything else
     *  goes to {@link String#format}. */
    public static String format(String format, Object[] args) {
        // Only the exact crop format with two String-or-null arguments is joined here, e.g. ("a",
        // "b") gives "crop.a.b".
        if (args != null && args.length == 2 && FORMAT.equals(format)
            && (args[0] == null || args[0] instanceof String)
            && (args[1] == null || args[1] instanceof String)) {
            // A null argument prints as "null", as %s would, so the result equals String.format's.
            return "crop." + args[0] + "." + args[1];
        }
        // Other formats or argument kinds keep String.format's behaviour, including its
        // exceptions.
        return String.format(format, args);
    }

    static final String FORMAT = "crop.%s.%s";

    /** Announces the memo once and returns the key unchanged. */
    public static String kept(String key) {
        // Logs only once; the key passes through untouched.
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: mysticalagriculture_crop_name_key_memo applies"
                + " (a crop's name key is formatted once)");
        }
        return key;
    }
}
