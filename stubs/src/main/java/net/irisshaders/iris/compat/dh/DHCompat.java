// Stand-in for the targeted mod's DHCompat: only the members this project calls or its mixins name.
package net.irisshaders.iris.compat.dh;

public class DHCompat {
    private Object instance;

    public Object getInstance() {
        return instance;
    }
}
