// Stand-in for JRMCore / DragonBC, written for this project: not that mod's code.
package JinRyuu.JRMCore;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

/**
 * The server commands: "jrmca add|set <attribute> <n> <player>", "jrmctp <delta> <player>" and
 * "jrmcheal body|stamina|energy <amount> <player>". Each changes the named player's data where
 * the value stands: top level of its Forge data, else its PlayerPersisted compound.
 */
public class JRMCoreCommands implements ICommand {
    private static final List<String> ATTRIBUTES = Arrays.asList("strength", "dexterity", "constitution", "willpower", "mind", "spirit");
    private static final List<String> HEAL_KINDS = Arrays.asList("body", "stamina", "energy");
    private static final String[] HEAL_KEYS = { "jrmcBdy", "jrmcStamina", "jrmcEnrgy" };

    private final String name;

    private JRMCoreCommands(String name) {
        this.name = name;
    }

    /** Host side: the server's start registers the commands. */
    public static void register(ServerCommandManager manager) {
        for (String name : new String[] { "jrmca", "jrmctp", "jrmcheal" }) {
            manager.func_71560_a(new JRMCoreCommands(name));
        }
    }

    @Override
    public String func_71517_b() {
        return name;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if ("jrmctp".equals(name)) {
            expect(args, 2, "jrmctp <delta> <player>");
            int delta = number(args[0]);
            add(player(args[1]), "jrmcTpint", delta, Integer.MAX_VALUE);
        } else if ("jrmca".equals(name)) {
            expect(args, 4, "jrmca add|set <attribute> <n> <player>");
            boolean set = word(args[0], Arrays.asList("add", "set")) == 1;
            String key = JRMCoreH.AttrbtNbtI[word(args[1], ATTRIBUTES)];
            int amount = number(args[2]);
            EntityPlayerMP player = player(args[3]);
            if (set) {
                holder(player, key).func_74768_a(key, amount);
            } else {
                add(player, key, amount, Integer.MAX_VALUE);
            }
        } else {
            expect(args, 3, "jrmcheal body|stamina|energy <amount> <player>");
            int kind = word(args[0], HEAL_KINDS);
            int amount = number(args[1]);
            EntityPlayerMP player = player(args[2]);
            int max = kind == 2 && JRMCoreH.maxEnergy > 0 ? JRMCoreH.maxEnergy : Integer.MAX_VALUE;
            add(player, HEAL_KEYS[kind], amount, max);
        }
    }

    private static void add(EntityPlayerMP player, String key, int amount, int max) {
        NBTTagCompound holder = holder(player, key);
        holder.func_74768_a(key, (int) Math.min(max, (long) holder.func_74762_e(key) + amount));
    }

    private static NBTTagCompound holder(EntityPlayerMP player, String key) {
        NBTTagCompound data = player.getEntityData();
        if (data.func_74764_b(key)) {
            return data;
        }
        NBTTagCompound persisted = data.func_74775_l("PlayerPersisted");
        data.func_74782_a("PlayerPersisted", persisted);
        return persisted;
    }

    private static void expect(String[] args, int count, String usage) {
        if (args.length != count) {
            throw new IllegalArgumentException("Usage: " + usage);
        }
    }

    private static int word(String word, List<String> words) {
        int index = words.indexOf(word);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown word " + word + ", expected one of " + words);
        }
        return index;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a whole number: " + text);
        }
    }

    private static EntityPlayerMP player(String playerName) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        EntityPlayerMP player = server == null ? null : server.getPlayerByName(playerName);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + playerName);
        }
        return player;
    }
}
