// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ChatComponentText;

public class ServerCommandManager implements ICommandManager {
    private final Map<String, ICommand> commands = new HashMap<String, ICommand>();

    /** Registers a command under its name. */
    public void func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
    }

    /**
     * Runs the command named by the line's first word with the rest as arguments; 1 when it ran,
     * 0 when it was unknown or refused its arguments (the sender is told why).
     */
    @Override
    public int func_71556_a(ICommandSender sender, String commandLine) {
        String line = commandLine.trim();
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split("\\s+");
        ICommand command = commands.get(words[0]);
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("Unknown command: " + words[0]));
            return 0;
        }
        try {
            command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        } catch (IllegalArgumentException e) {
            sender.func_145747_a(new ChatComponentText(e.getMessage()));
            return 0;
        }
    }
}
