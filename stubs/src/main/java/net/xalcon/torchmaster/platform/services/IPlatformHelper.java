// Stand-in for the targeted mod's IPlatformHelper: only the members this project calls or its mixins name.
package net.xalcon.torchmaster.platform.services;

public interface IPlatformHelper {
    Config getConfig();

    interface Config {
        int getMegaTorchRadius();
    }
}
