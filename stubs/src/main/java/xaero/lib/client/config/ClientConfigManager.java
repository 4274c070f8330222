// Stand-in for the targeted mod's ClientConfigManager: only the members this project calls or its mixins name.
package xaero.lib.client.config;

import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.primary.option.BuiltInPrimaryClientConfigOptions;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.BuiltInProfiledConfigOptions;
import xaero.lib.common.config.option.ConfigOption;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.profile.ConfigProfileManager;
import xaero.lib.common.config.single.SingleConfigManager;

public class ClientConfigManager {
    private final SingleConfigManager<Config> primaryConfigManager;
    private final ConfigProfileManager profileManager;
    private final SyncedConfigManager serverSynced;
    private final ClientOptionValueRedirectorManager redirectorManager;
    private ConfigProfile lastFetchedProfile;

    public ClientConfigManager(SingleConfigManager<Config> primaryConfigManager, ConfigProfileManager profileManager,
            SyncedConfigManager serverSynced, ClientOptionValueRedirectorManager redirectorManager) {
        this.primaryConfigManager = primaryConfigManager;
        this.profileManager = profileManager;
        this.serverSynced = serverSynced;
        this.redirectorManager = redirectorManager;
    }

    public ConfigProfile getCurrentProfile() {
        String id = primaryConfigManager.getConfig().get(BuiltInPrimaryClientConfigOptions.CURRENT_PROFILE);
        lastFetchedProfile = profileManager.get(id);
        return lastFetchedProfile;
    }

    public <T> T getEffective(ConfigProfile profile, ConfigOption<T> option) {
        return profile == null ? null : profile.get(option);
    }

    public boolean shouldIgnoreServerEnforcement(ConfigProfile profile, ConfigOption<?> option) {
        Boolean ignore = getEffective(profile, BuiltInProfiledConfigOptions.IGNORE_ENFORCEMENT_IF_EDITOR);
        return Boolean.TRUE.equals(ignore);
    }
}
