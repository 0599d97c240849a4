// Stand-in for Minecraft 1.7.10 (with Forge and FML), written for this project: not the game's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    /** Host side: every text drawn, in order. */
    public final List<String> drawn = new ArrayList<String>();

    /** Draws text with shadow, printed to standard output; returns its width (6 a character). */
    public int func_78261_a(String text, int x, int y, int color) {
        drawn.add(text);
        System.out.println(String.format("[screen] text at %d,%d colour %06X: %s", x, y, color, text));
        return text.length() * 6;
    }
}
