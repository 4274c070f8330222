// Stand-in for the targeted mod's Ignited_Berserker_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster;

public class Ignited_Berserker_Entity {
}
