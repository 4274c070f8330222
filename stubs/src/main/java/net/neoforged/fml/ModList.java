// Stand-in for FML's ModList: only the members this project calls or its mixins name.
package net.neoforged.fml;

import java.util.List;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return List.copyOf(LoadingModList.get().getMods());
    }

    public IModFileInfo getModFileById(String modId) {
        return LoadingModList.get().getModFileById(modId);
    }
}
