// Stand-in for NeoForge's Capabilities: only the members this project calls or its mixins name.
package net.neoforged.neoforge.capabilities;

import net.neoforged.neoforge.energy.IEnergyStorage;

public class Capabilities {
    public static final class EnergyStorage {
        public static final ItemCapability<IEnergyStorage, Void> ITEM = new ItemCapability<>("energy_item");
    }
}
