// Stand-in for Minecraft 1.7.10 (with Forge and FML), written for this project: not the game's code.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;

/** The (integrated) server: one world, its online players and its commands. */
public class MinecraftServer implements ICommandSender {
    private static MinecraftServer running;

    public final World world = new World(false);
    private final ServerCommandManager commandManager = new ServerCommandManager();
    private final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();

    /** Host side: starts this server, which becomes the running one. */
    public MinecraftServer() {
        running = this;
    }

    /** The running server, or null. */
    public static MinecraftServer func_71276_C() {
        return running;
    }

    public ICommandManager func_71187_D() {
        return commandManager;
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(IChatComponent component) {
        System.out.println("[Server] " + component.getUnformattedText());
    }

    /** Host side: a player (created in this world, its data read) joins; the FML bus hears of it. */
    public EntityPlayerMP login(EntityPlayerMP player) {
        players.add(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public EntityPlayerMP getPlayerByName(String name) {
        for (EntityPlayerMP player : players) {
            if (player.func_70005_c_().equals(name)) {
                return player;
            }
        }
        return null;
    }

    /** Host side: one server tick, in which every online player ticks (START, then END). */
    public void tick() {
        world.tick();
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(players)) {
            FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
    }

    /**
     * Host side: the player respawns as a new player object, which keeps the PlayerPersisted
     * compound of its Forge data; then the Forge bus hears Clone.
     */
    public EntityPlayerMP respawn(EntityPlayerMP original) {
        EntityPlayerMP player = new EntityPlayerMP(world, original.func_70005_c_());
        player.getEntityData().func_74782_a("PlayerPersisted", original.getEntityData().func_74775_l("PlayerPersisted"));
        players.set(players.indexOf(original), player);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(player, original, true));
        return player;
    }

    /** Host side: the server stops; no server is running after this. */
    public void stop() {
        if (running == this) {
            running = null;
        }
    }
}
