// Stand-in for the targeted mod's BooleanValue: only the members this project calls or its mixins name.
package dev.ftb.mods.ftblibrary.snbt.config;

public class BooleanValue {
    private boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public Boolean get() {
        return value;
    }
}
