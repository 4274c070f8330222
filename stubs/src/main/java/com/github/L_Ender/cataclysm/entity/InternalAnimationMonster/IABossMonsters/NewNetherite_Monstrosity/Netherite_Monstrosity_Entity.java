// Stand-in for the targeted mod's Netherite_Monstrosity_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.IABossMonsters.NewNetherite_Monstrosity;

public class Netherite_Monstrosity_Entity {
}
