// Stand-in for the targeted mod's IntValue: only the members this project calls or its mixins name.
package dev.ftb.mods.ftblibrary.snbt.config;

public class IntValue {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public Integer get() {
        return value;
    }
}
