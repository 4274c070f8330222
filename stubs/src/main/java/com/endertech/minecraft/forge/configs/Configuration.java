// Stand-in for the targeted mod's Configuration: only the members this project calls or its mixins name.
package com.endertech.minecraft.forge.configs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Configuration {
    File file;

    public Configuration(File file) {
        this.file = file;
    }

    public void load() {
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        if (file.exists() && file.canRead()) {
            try (FileInputStream in = new FileInputStream(file)) {
                in.available();
            } catch (IOException e) {
            }
        }
    }

    public void save() {
    }
}
