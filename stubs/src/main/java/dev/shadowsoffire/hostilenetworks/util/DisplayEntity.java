// Stand-in for the targeted mod's DisplayEntity: only the members this project calls or its mixins name.
package dev.shadowsoffire.hostilenetworks.util;

public class DisplayEntity {
}
