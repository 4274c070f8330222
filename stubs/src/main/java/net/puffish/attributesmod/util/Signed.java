// Stand-in for the targeted mod's Signed: only the members this project calls or its mixins name.
package net.puffish.attributesmod.util;

public class Signed<T> {
    private final T value;

    public Signed(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
