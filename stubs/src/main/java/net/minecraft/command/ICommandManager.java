// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.command;

public interface ICommandManager {
    int func_71556_a(ICommandSender sender, String commandLine);
}
