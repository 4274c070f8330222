// Stand-in for the targeted mod's ResourceLocationUtil: only the members this project calls or its mixins name.
package mezz.jei.library.util;

public class ResourceLocationUtil {
    public static String sanitizePath(String path) {
        return path;
    }
}
