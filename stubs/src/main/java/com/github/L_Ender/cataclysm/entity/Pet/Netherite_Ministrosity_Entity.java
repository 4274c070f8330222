// Stand-in for the targeted mod's Netherite_Ministrosity_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.Pet;

public class Netherite_Ministrosity_Entity {
}
