// Stand-in for the targeted mod's ConnectionTarget: only the members this project calls or its mixins name.
package dev.xylonity.companions.common.tesla;

public class ConnectionTarget {
}
