// Stand-in for the targeted mod's ElysiumRegistries: only the members this project calls or its mixins name.
package net.jadenxgamer.elysium_api.impl.registry;

import net.jadenxgamer.elysium_api.impl.core.datadriven.block.BlockSoundTransformer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class ElysiumRegistries {
    public static class Keys {
        public static ResourceKey<Registry<BlockSoundTransformer>> BLOCK_SOUND_TRANSFORMERS;
    }
}
