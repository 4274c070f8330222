// Stand-in for the targeted mod's BuiltInPrimaryClientConfigOptions: only the members this project calls or its mixins name.
package xaero.lib.client.config.primary.option;

import xaero.lib.common.config.option.ConfigOption;

public class BuiltInPrimaryClientConfigOptions {
    public static final ConfigOption<String> CURRENT_PROFILE = new ConfigOption<>();
}
