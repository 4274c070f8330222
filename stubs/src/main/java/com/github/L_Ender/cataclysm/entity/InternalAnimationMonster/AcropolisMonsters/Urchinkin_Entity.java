// Stand-in for the targeted mod's Urchinkin_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.AcropolisMonsters;

public class Urchinkin_Entity {
}
