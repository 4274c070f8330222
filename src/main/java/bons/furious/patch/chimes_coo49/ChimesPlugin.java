package bons.furious.patch.chimes_coo49;

/**
 * What the look at the Mob class found, for the check in ChimesScans: set by the group's
 * Mob-watching mixin once it applies. No chimes mixin exists in this version, so both stay unset
 * and the client skip stands down.
 */
final class ChimesPlugin {

    /** Null: Mob was not examined; "": sound; else the reason the client skip stands down. */
    static volatile String mobVerdict;

    /** The priority of the Mob-watching mixin. */
    static volatile int watchPriority;

    private ChimesPlugin() {
    }
}
