// Stand-in for the targeted mod's MobCharmDefinition: only the members this project calls or its mixins name.
package reliquary.item;

import java.util.Set;

public class MobCharmDefinition {
    private final Set<String> registeredNames;

    public MobCharmDefinition(String... registeredNames) {
        this.registeredNames = Set.of(registeredNames);
    }

    public Set<String> getRegisteredNames() {
        return registeredNames;
    }
}
