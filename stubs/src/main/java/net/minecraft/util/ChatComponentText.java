// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String getUnformattedText() {
        return text;
    }
}
