// Stand-in for the targeted mod's MobCharmRegistry: only the members this project calls or its mixins name.
package reliquary.item;

import java.util.HashMap;
import java.util.Map;

public class MobCharmRegistry {
    private static final Map<String, MobCharmDefinition> ENTITY_NAME_CHARM_DEFINITIONS = new HashMap<>();

    public static void registerMobCharmDefinition(MobCharmDefinition definition) {
        for (String name : definition.getRegisteredNames()) ENTITY_NAME_CHARM_DEFINITIONS.put(name, definition);
    }
}
