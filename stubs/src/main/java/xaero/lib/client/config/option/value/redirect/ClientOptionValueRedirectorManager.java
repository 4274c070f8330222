// Stand-in for the targeted mod's ClientOptionValueRedirectorManager: only the members this project calls or its mixins name.
package xaero.lib.client.config.option.value.redirect;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.ConfigOption;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

public class ClientOptionValueRedirectorManager extends OptionValueRedirectorManager {
    public ClientOptionValueRedirectorManager(Map<?, ?> redirectors, Config cacheConfig) {
        super(redirectors, cacheConfig);
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ConfigOption<T> option, Supplier<T> value, Predicate<T> condition, Function<T, T> tooltip, Component reason, Supplier<Component> reasonSupplier) {
        ((Map<Object, Object>) redirectors).put(option, value);
    }
}
