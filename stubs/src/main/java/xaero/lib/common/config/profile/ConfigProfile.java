// Stand-in for the targeted mod's ConfigProfile: only the members this project calls or its mixins name.
package xaero.lib.common.config.profile;

import xaero.lib.common.config.Config;

public class ConfigProfile extends Config {
    private final String id;

    public ConfigProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
