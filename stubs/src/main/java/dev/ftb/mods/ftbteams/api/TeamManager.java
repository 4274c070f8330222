// Stand-in for the targeted mod's TeamManager: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbteams.api;

public interface TeamManager {
}
