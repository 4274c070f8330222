// Stand-in for the targeted mod's DHCompatInternal: only the members this project calls or its mixins name.
package net.irisshaders.iris.compat.dh;

public class DHCompatInternal {
    public static final DHCompatInternal SHADERLESS = new DHCompatInternal();
}
