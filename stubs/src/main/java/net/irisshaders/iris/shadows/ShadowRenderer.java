// Stand-in for the targeted mod's ShadowRenderer: only the members this project calls or its mixins name.
package net.irisshaders.iris.shadows;

public class ShadowRenderer {
    public static boolean ACTIVE;
}
