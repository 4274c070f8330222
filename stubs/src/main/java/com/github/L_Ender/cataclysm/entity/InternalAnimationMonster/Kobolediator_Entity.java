// Stand-in for the targeted mod's Kobolediator_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster;

public class Kobolediator_Entity {
}
