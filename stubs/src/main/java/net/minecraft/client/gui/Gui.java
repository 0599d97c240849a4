// Stand-in for Minecraft 1.7.10 (with Forge and FML), written for this project: not the game's code.
package net.minecraft.client.gui;

/** Draws to standard output: that is the screen here. */
public class Gui {
    /** Fills the rectangle with an ARGB colour. */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        System.out.println(String.format("[screen] rect %d,%d to %d,%d colour %08X", left, top, right, bottom, color));
    }
}
