// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.command;

public interface ICommand {
    /** The command's name, the first word of its line. */
    String func_71517_b();

    /** Runs it; a wrong argument throws IllegalArgumentException, which the sender is told. */
    void func_71515_b(ICommandSender sender, String[] args);
}
