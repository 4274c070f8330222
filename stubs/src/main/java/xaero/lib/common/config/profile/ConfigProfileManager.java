// Stand-in for the targeted mod's ConfigProfileManager: only the members this project calls or its mixins name.
package xaero.lib.common.config.profile;

public class ConfigProfileManager {
    public void add(int index, ConfigProfile profile) {
    }

    public void remove(String id) {
    }

    public void reset() {
    }
}
