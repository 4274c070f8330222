// Stand-in for the targeted mod's WeaponAttributes: only the members this project calls or its mixins name.
package net.bettercombat.api;

public class WeaponAttributes {
}
