// Stand-in for Goety's BrewingCatalystProcessor: only the members this project calls or its mixins name.
package com.Polarice3.Goety.compat.patchouli;

import com.Polarice3.Goety.common.effects.brew.BrewEffects;
import net.minecraft.world.level.Level;
import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.api.IVariableProvider;

public class BrewingCatalystProcessor {
    private BrewEffects effects;

    public void setup(Level level, IVariableProvider variables) {
        effects = new BrewEffects();
    }

    public IVariable process(Level level, String key) {
        BrewEffects table = new BrewEffects();
        return null;
    }
}
