// Stand-in for Minecraft's StructureTemplateManager: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class StructureTemplateManager {
    private final HolderGetter<Block> blockLookup;
    private final Map<ResourceLocation, CompoundTag> resources;

    public StructureTemplateManager(HolderGetter<Block> blockLookup, Map<ResourceLocation, CompoundTag> resources) {
        this.blockLookup = blockLookup;
        this.resources = resources;
    }

    /**
     * Reads the template anew on every call; Minecraft caches each loaded template by id.
     */
    public Optional<StructureTemplate> get(ResourceLocation id) { return loadFromResource(id); }

    private Optional<StructureTemplate> loadFromResource(ResourceLocation id) {
        CompoundTag tag = resources.get(id);
        return tag == null ? Optional.empty() : Optional.of(readStructure(tag));
    }

    public StructureTemplate readStructure(CompoundTag tag) {
        StructureTemplate template = new StructureTemplate();
        template.load(blockLookup, tag);
        return template;
    }
}
