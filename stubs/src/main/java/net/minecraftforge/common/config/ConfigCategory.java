// Stand-in for Forge (Minecraft 1.7.10), written for this project: not the game's code.
package net.minecraftforge.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigCategory {
    final Map<String, Property> properties = new LinkedHashMap<String, Property>();

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public Property get(String name) {
        return properties.get(name);
    }
}
