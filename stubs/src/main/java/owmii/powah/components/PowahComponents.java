// Stand-in for the targeted mod's PowahComponents: only the members this project calls or its mixins name.
package owmii.powah.components;

import net.minecraft.core.component.DataComponentType;

public class PowahComponents {
    public static DataComponentType<Long> ENERGY_STORED;
}
