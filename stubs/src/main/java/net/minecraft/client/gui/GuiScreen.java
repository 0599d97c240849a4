// Stand-in for Minecraft 1.7.10 (with Forge and FML), written for this project: not the game's code.
package net.minecraft.client.gui;

public class GuiScreen extends Gui {
}
