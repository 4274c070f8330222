// Stand-in for the targeted mod's TypedParams: only the members this project calls or its mixins name.
package snownee.textanimator.effect.params;

import java.util.Map;

public class TypedParams implements Params {
    private final Map<String, Object> values;

    public TypedParams(Map<String, Object> values) {
        this.values = values;
    }
}
