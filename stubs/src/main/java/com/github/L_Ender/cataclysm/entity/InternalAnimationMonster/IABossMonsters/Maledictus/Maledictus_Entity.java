// Stand-in for the targeted mod's Maledictus_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.IABossMonsters.Maledictus;

public class Maledictus_Entity {
}
