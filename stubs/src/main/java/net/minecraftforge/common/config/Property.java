// Stand-in for Forge (Minecraft 1.7.10), written for this project: not the game's code.
package net.minecraftforge.common.config;

/** One "T:name=value" line of a .cfg file, with the comment written above it. */
public class Property {
    final String name;
    final char type;
    String value;
    String comment;

    Property(String name, char type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /** The value as an int, or fallback when the text is no int. */
    public int getInt(int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getString() {
        return value;
    }
}
