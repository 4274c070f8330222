// Stand-in for the targeted mod's Configuration: only the members this project calls or its mixins name.
package com.endertech.minecraft.forge.configs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Configuration {
    File file;
    public String text;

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
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
            }
        }
    }

    public void save() {
    }
}
