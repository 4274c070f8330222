// Stand-in for FML's ModFileInfo (and its mod file): only the members this project calls or its mixins name.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public final class ModFileInfo implements IModFileInfo, IModFile {
    private final Path path;

    public ModFileInfo(Path path) {
        this.path = path;
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public String getFileName() {
        return path == null || path.getFileName() == null ? "?" : path.getFileName().toString();
    }

    @Override
    public Path getFilePath() {
        return path;
    }
}
