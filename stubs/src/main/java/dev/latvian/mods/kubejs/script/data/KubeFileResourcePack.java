// Stand-in for the targeted mod's KubeFileResourcePack: only the members this project calls or its mixins name.
package dev.latvian.mods.kubejs.script.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class KubeFileResourcePack {
    private final PackType packType;
    private final Map<ResourceLocation, GeneratedData> generated = new HashMap<>();

    public KubeFileResourcePack(PackType packType) {
        this.packType = packType;
    }

    public Map<ResourceLocation, GeneratedData> getGenerated() {
        return generated;
    }

    public void listResources(PackType type, String namespace, String path, PackResources.ResourceOutput visitor) {
        if (type != packType) return;
        String prefix = path.endsWith("/") ? path : path + "/";
        for (Map.Entry<ResourceLocation, GeneratedData> entry : getGenerated().entrySet()) {
            if (entry.getKey().getNamespace().equals(namespace) && entry.getKey().getPath().startsWith(prefix)) {
                visitor.accept(entry.getKey(), entry.getValue());
            }
        }
    }
}
