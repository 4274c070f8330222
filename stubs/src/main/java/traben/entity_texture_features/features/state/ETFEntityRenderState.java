// Stand-in for the targeted mod's ETFEntityRenderState: only the members this project calls or its mixins name.
package traben.entity_texture_features.features.state;

import java.util.UUID;

public class ETFEntityRenderState {
    private final UUID uuid;

    public ETFEntityRenderState(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID uuid() {
        return uuid;
    }
}
