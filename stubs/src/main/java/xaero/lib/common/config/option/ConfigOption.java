// Stand-in for the targeted mod's ConfigOption: only the members this project calls or its mixins name.
package xaero.lib.common.config.option;

public class ConfigOption<T> {
}
