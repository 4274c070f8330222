// Stand-in for FML's LoadingModList: only the members this project calls or its mixins name.
package net.neoforged.fml.loading;

import java.util.List;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    private LoadingModList() {}

    public static LoadingModList get() {
        return INSTANCE;
    }

    public List<ModInfo> getMods() {
        return List.copyOf(StandInLoader.mods().values());
    }

    public ModFileInfo getModFileById(String modId) {
        ModInfo mod = StandInLoader.mods().get(modId);
        return mod == null ? null : mod.getOwningFile();
    }
}
