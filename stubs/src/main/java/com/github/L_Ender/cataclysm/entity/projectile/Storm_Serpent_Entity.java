// Stand-in for the targeted mod's Storm_Serpent_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.projectile;

public class Storm_Serpent_Entity {
}
