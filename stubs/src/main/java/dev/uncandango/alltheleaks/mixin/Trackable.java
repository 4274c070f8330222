// Stand-in for the targeted mod's Trackable: only the members this project calls or its mixins name.
package dev.uncandango.alltheleaks.mixin;

public interface Trackable {
    static void clearNullReferences() {
    }
}
