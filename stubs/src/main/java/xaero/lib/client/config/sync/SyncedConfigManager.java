// Stand-in for the targeted mod's SyncedConfigManager: only the members this project calls or its mixins name.
package xaero.lib.client.config.sync;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

public class SyncedConfigManager {
    private final Config config;
    private final OptionValueRedirectorManager redirectorManager;

    public SyncedConfigManager(Config config, OptionValueRedirectorManager redirectorManager) {
        this.config = config;
        this.redirectorManager = redirectorManager;
    }

    public Config getConfig() {
        return config;
    }

    public OptionValueRedirectorManager getRedirectorManager() {
        return redirectorManager;
    }
}
