// Stand-in for NeoForge's IModFileInfo: only the members this project calls or its mixins name.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
