// Stand-in for NeoForge's IEnergyStorage: only the members this project calls or its mixins name.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);
}
