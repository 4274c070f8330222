// Stand-in for the targeted mod's Elemental_Spear_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.projectile;

public class Elemental_Spear_Entity {
}
