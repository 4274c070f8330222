// Stand-in for Minecraft's SystemReport: only the members this project calls or its mixins name.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class SystemReport {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public void setDetail(String name, String value) { entries.put(name, value); }
}
