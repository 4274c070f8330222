// Stand-in for the targeted mod's UniversalScreenIdentifierRegistry: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.customization.screen.identifier;

import java.util.LinkedHashMap;
import java.util.Map;

public class UniversalScreenIdentifierRegistry {
    private static final Map<String, String> UNIVERSAL_IDENTIFIERS = new LinkedHashMap<>();

    public static void register(String universalIdentifier, String targetScreenClassPath) {
        UNIVERSAL_IDENTIFIERS.put(universalIdentifier, targetScreenClassPath);
    }

    public static String getUniversalIdentifierFor(String screenClassPath) {
        if (UNIVERSAL_IDENTIFIERS.containsKey(screenClassPath)) {
            return screenClassPath;
        }
        for (Map.Entry<String, String> e : UNIVERSAL_IDENTIFIERS.entrySet()) {
            if (e.getValue().equals(screenClassPath)) {
                return e.getKey();
            }
        }
        return null;
    }
}
