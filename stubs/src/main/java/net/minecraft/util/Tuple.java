// Stand-in for Minecraft's Tuple: only the members this project calls or its mixins name.
package net.minecraft.util;

public class Tuple<T, U> {
    private T a;
    private U b;

    public Tuple(T a, U b) {
        this.a = a;
        this.b = b;
    }

    public T getA() { return a; }

    public U getB() { return b; }

    public void setB(U b) { this.b = b; }
}
