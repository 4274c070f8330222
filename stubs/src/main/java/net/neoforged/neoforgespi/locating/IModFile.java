// Stand-in for NeoForge's IModFile: only the members this project calls or its mixins name.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    String getFileName();

    Path getFilePath();
}
