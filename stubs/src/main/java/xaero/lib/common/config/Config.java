// Stand-in for the targeted mod's Config: only the members this project calls or its mixins name.
package xaero.lib.common.config;

import java.util.HashMap;
import java.util.Map;

import xaero.lib.common.config.option.ConfigOption;

public class Config {
    private final Map<ConfigOption<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(ConfigOption<T> option) {
        return (T) values.get(option);
    }

    public Object set(ConfigOption<?> option, Object value) {
        Object old = values.remove(option);
        if (value != null) values.put(option, value);
        return old;
    }

    public void reset() {
        values.clear();
    }

    public void addFailedSerializedValue(ConfigOption<?> option, String value) {
    }
}
