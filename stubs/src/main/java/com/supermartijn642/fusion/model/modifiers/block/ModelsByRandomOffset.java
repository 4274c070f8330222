// Stand-in for the targeted mod's ModelsByRandomOffset: only the members this project calls or its mixins name.
package com.supermartijn642.fusion.model.modifiers.block;

import net.minecraft.client.resources.model.BakedModel;

public class ModelsByRandomOffset {
    public static class Entry implements BakedModel {
    }
}
