// Stand-in for Forge (Minecraft 1.7.10), written for this project: not the game's code.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Forge's .cfg text: "# comment" lines, "category {" ... "}", and one "T:name=value" a line, where
 * T is B, I, D or S and a name holding spaces is quoted.
 */
public class Configuration {
    private final File file;
    private final Map<String, ConfigCategory> categories = new TreeMap<String, ConfigCategory>();
    private boolean changed;

    /**
     * The file is not read here, unlike Forge's Configuration, whose constructor loads it itself;
     * with this stub, call load() before any getter, or every getter falls back to its default and
     * marks the configuration as changed.
     */
    public Configuration(File file) {
        this.file = file;
    }

    /** Reads the file if it exists; unreadable lines are passed over. */
    public void load() {
        categories.clear();
        changed = false;
        if (!file.isFile()) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
        ConfigCategory current = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.endsWith("{")) {
                current = getCategory(unquote(line.substring(0, line.length() - 1).trim()));
            } else if (line.equals("}")) {
                current = null;
            } else if (current != null && line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 2) {
                String rest = line.substring(2);
                int equals = rest.startsWith("\"") ? rest.indexOf('=', rest.indexOf('"', 1)) : rest.indexOf('=');
                if (equals > 0) {
                    String name = unquote(rest.substring(0, equals).trim());
                    current.properties.put(name, new Property(name, line.charAt(0), rest.substring(equals + 1).trim()));
                }
            }
        }
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        Property property = get(name, category, 'B', String.valueOf(defaultValue), comment + " [default: " + defaultValue + "]");
        String value = property.value.trim();
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        Property property = get(name, category, 'I', String.valueOf(defaultValue), comment + range(minValue, maxValue, defaultValue));
        return Math.max(minValue, Math.min(maxValue, property.getInt(defaultValue)));
    }

    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue, String comment) {
        Property property = get(name, category, 'D', String.valueOf(defaultValue), comment + range(minValue, maxValue, defaultValue));
        float value;
        try {
            value = Float.parseFloat(property.value.trim());
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return Float.isNaN(value) ? defaultValue : Math.max(minValue, Math.min(maxValue, value));
    }

    /** True once a getter added a key that the file lacked. */
    public boolean hasChanged() {
        return changed;
    }

    public void save() {
        List<String> lines = new ArrayList<String>();
        lines.add("# Configuration file");
        for (Map.Entry<String, ConfigCategory> category : categories.entrySet()) {
            lines.add("");
            lines.add(quote(category.getKey()) + " {");
            for (Property property : category.getValue().properties.values()) {
                if (property.comment != null) {
                    for (String commentLine : property.comment.split("\n")) {
                        lines.add("    # " + commentLine);
                    }
                }
                lines.add("    " + property.type + ":" + quote(property.name) + "=" + property.value);
                lines.add("");
            }
            lines.add("}");
        }
        try {
            if (file.getParentFile() != null) {
                Files.createDirectories(file.getParentFile().toPath());
            }
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        changed = false;
    }

    public Set<String> getCategoryNames() {
        return categories.keySet();
    }

    /** The named category, created empty when absent. */
    public ConfigCategory getCategory(String name) {
        ConfigCategory category = categories.get(name);
        if (category == null) {
            category = new ConfigCategory();
            categories.put(name, category);
        }
        return category;
    }

    private Property get(String name, String category, char type, String defaultValue, String comment) {
        ConfigCategory holder = getCategory(category);
        Property property = holder.get(name);
        if (property == null) {
            property = new Property(name, type, defaultValue);
            holder.properties.put(name, property);
            changed = true;
        }
        property.comment = comment;
        return property;
    }

    private static String range(Object minValue, Object maxValue, Object defaultValue) {
        return " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]";
    }

    private static String quote(String name) {
        return name.matches("[A-Za-z0-9_.-]+") ? name : "\"" + name + "\"";
    }

    private static String unquote(String name) {
        return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }
}
