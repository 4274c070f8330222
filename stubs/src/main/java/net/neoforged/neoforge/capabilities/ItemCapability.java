// Stand-in for NeoForge's ItemCapability: only the members this project calls or its mixins name.
package net.neoforged.neoforge.capabilities;

public final class ItemCapability<T, C> {
    private final String name;

    public ItemCapability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
