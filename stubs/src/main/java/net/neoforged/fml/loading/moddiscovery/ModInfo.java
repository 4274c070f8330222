// Stand-in for FML's ModInfo: only the members this project calls or its mixins name.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModInfo implements IModInfo {
    private final String modId;
    private final String displayName;
    private final String version;
    private final ModFileInfo file;

    public ModInfo(String modId, String displayName, String version, ModFileInfo file) {
        this.modId = modId;
        this.displayName = displayName;
        this.version = version;
        this.file = file;
    }

    @Override
    public String getModId() {
        return modId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gives the version as a plain String, where NeoForge's IModInfo returns an ArtifactVersion.
     */
    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public ModFileInfo getOwningFile() {
        return file;
    }
}
