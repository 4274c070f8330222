// Stand-in for Minecraft's PostChain: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

public class PostChain {
    private final String name;

    public PostChain(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
