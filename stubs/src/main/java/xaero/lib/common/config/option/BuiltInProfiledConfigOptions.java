// Stand-in for the targeted mod's BuiltInProfiledConfigOptions: only the members this project calls or its mixins name.
package xaero.lib.common.config.option;

public class BuiltInProfiledConfigOptions {
    public static final ConfigOption<Boolean> IGNORE_ENFORCEMENT_IF_EDITOR = new ConfigOption<>();
}
