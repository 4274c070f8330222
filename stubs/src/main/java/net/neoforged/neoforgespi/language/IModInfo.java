// Stand-in for NeoForge's IModInfo: only the members this project calls or its mixins name.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();

    IModFileInfo getOwningFile();
}
