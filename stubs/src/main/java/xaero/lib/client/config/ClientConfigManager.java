// Stand-in for the targeted mod's ClientConfigManager: only the members this project calls or its mixins name.
package xaero.lib.client.config;

import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.ConfigOption;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.single.SingleConfigManager;

public class ClientConfigManager {
    private final SingleConfigManager<Config> primaryConfigManager = new SingleConfigManager<>();
    private final SyncedConfigManager serverSynced = new SyncedConfigManager();
    private final ClientOptionValueRedirectorManager redirectorManager = null;
    private ConfigProfile lastFetchedProfile;

    public ConfigProfile getCurrentProfile() {
        return lastFetchedProfile;
    }

    public <T> T getEffective(ConfigProfile profile, ConfigOption<T> option) {
        return null;
    }

    public boolean shouldIgnoreServerEnforcement(ConfigProfile profile, ConfigOption<?> option) {
        return false;
    }
}
