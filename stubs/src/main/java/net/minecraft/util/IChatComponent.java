// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.util;

public interface IChatComponent {
    String getUnformattedText();
}
