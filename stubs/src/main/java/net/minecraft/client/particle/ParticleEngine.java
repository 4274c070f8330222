// Stand-in for Minecraft's ParticleEngine: only the members this project calls or its mixins name.
package net.minecraft.client.particle;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.multiplayer.ClientLevel;

public class ParticleEngine {
    protected ClientLevel level;
    public Object[] spHeapParticles = new Object[16];
    public Set<Object> spKeep = new HashSet<>();

    public void setLevel(ClientLevel level) {
        this.level = level;
    }
}
