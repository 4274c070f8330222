// Stand-in for the targeted mod's ConfigProfileManager: only the members this project calls or its mixins name.
package xaero.lib.common.config.profile;

import java.util.HashMap;
import java.util.Map;

public class ConfigProfileManager {
    private final Map<String, ConfigProfile> profiles = new HashMap<>();

    public ConfigProfile get(String id) {
        return profiles.get(id);
    }

    public void add(int index, ConfigProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public void remove(String id) {
        profiles.remove(id);
    }

    public void reset() {
        profiles.clear();
    }
}
