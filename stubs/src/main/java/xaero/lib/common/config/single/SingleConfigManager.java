// Stand-in for the targeted mod's SingleConfigManager: only the members this project calls or its mixins name.
package xaero.lib.common.config.single;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

public class SingleConfigManager<T extends Config> {
    private T config;
    private OptionValueRedirectorManager redirectorManager;

    public T getConfig() {
        return config;
    }

    public void setConfig(T config) {
        this.config = config;
    }

    public OptionValueRedirectorManager getRedirectorManager() {
        return redirectorManager;
    }

    public void setRedirectorManager(OptionValueRedirectorManager redirectorManager) {
        this.redirectorManager = redirectorManager;
    }
}
