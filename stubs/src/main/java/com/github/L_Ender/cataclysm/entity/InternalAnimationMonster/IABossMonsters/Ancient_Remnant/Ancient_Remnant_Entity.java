// Stand-in for the targeted mod's Ancient_Remnant_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.IABossMonsters.Ancient_Remnant;

public class Ancient_Remnant_Entity {
}
