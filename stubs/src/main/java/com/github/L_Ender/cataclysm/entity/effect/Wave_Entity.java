// Stand-in for the targeted mod's Wave_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.effect;

public class Wave_Entity {
}
