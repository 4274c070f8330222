// Stand-in for Minecraft's BuiltInRegistries: only the members this project calls or its mixins name.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Each registry starts empty and is never frozen, unlike the game's, which are filled at bootstrap
 * and then frozen.
 */
public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = create("block");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create("block_entity_type");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create("entity_type");
    public static final Registry<Item> ITEM = create("item");
    public static final Registry<MobEffect> MOB_EFFECT = create("mob_effect");
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create("recipe_type");

    private static <T> Registry<T> create(String name) {
        return new MappedRegistry<T>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(name)));
    }
}
