// Stand-in for the targeted mod's OptionValueRedirectorManager: only the members this project calls or its mixins name.
package xaero.lib.common.config.option.value.redirect;

import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.ConfigOption;

public class OptionValueRedirectorManager {
    protected final Map<?, ?> redirectors;
    private final Config cacheConfig;

    public OptionValueRedirectorManager(Map<?, ?> redirectors, Config cacheConfig) {
        this.redirectors = redirectors;
        this.cacheConfig = cacheConfig;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ConfigOption<T> option, Supplier<T> value, Predicate<T> condition) {
        ((Map<Object, Object>) redirectors).put(option, value);
    }
}
