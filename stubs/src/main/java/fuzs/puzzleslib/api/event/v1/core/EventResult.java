// Stand-in for the targeted mod's EventResult: only the members this project calls or its mixins name.
package fuzs.puzzleslib.api.event.v1.core;

public enum EventResult {
    PASS,
    INTERRUPT
}
