// Stand-in for Minecraft's Options: only the members this project calls or its mixins name.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public boolean advancedItemTooltips;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }
}
