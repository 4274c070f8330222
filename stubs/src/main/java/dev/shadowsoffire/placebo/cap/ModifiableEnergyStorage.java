// Stand-in for the targeted mod's ModifiableEnergyStorage: only the members this project calls or its mixins name.
package dev.shadowsoffire.placebo.cap;

public class ModifiableEnergyStorage {
    protected int energy;

    public int getEnergyStored() {
        return energy;
    }
}
