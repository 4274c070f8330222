// Stand-in for the targeted mod's Scylla_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.IABossMonsters.Scylla;

public class Scylla_Entity {
}
