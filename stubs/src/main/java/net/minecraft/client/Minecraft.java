// Stand-in for Minecraft 1.7.10 (with Forge and FML), written for this project: not the game's code.
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client: its player, open screen and font renderer. */
public class Minecraft {
    private static Minecraft client;

    /** The player, null outside a world. */
    public EntityPlayer field_71439_g;
    /** The open screen, or null. */
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p = new FontRenderer();
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public final World world = new World(true);

    /** Host side: starts this client, which becomes the running one. */
    public Minecraft() {
        client = this;
    }

    public static Minecraft func_71410_x() {
        return client;
    }

    /** Host side: the client enters the world as the named player. */
    public EntityPlayer joinWorld(String name) {
        field_71439_g = new EntityPlayer(world, name);
        return field_71439_g;
    }

    public void displayGuiScreen(GuiScreen screen) {
        field_71462_r = screen;
    }

    /** Host side: one client tick on the FML bus (START, then END). */
    public void runTick() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host side: one frame's overlay, posted for each element and then for ALL. */
    public void renderGameOverlay() {
        for (RenderGameOverlayEvent.ElementType type : new RenderGameOverlayEvent.ElementType[] {
            RenderGameOverlayEvent.ElementType.HOTBAR, RenderGameOverlayEvent.ElementType.ALL }) {
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(type));
        }
    }

    /** Host side: the client closes; no client is running after this. */
    public void stop() {
        if (client == this) {
            client = null;
        }
    }
}
