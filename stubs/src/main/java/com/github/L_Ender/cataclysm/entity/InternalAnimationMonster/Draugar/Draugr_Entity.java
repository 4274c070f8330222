// Stand-in for the targeted mod's Draugr_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.Draugar;

public class Draugr_Entity {
}
