// Stand-in for the targeted mod's Royal_Draugr_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.Draugar;

public class Royal_Draugr_Entity {
}
