// Stand-in for Forge (Minecraft 1.7.10), written for this project: not the game's code.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public final class MinecraftForge {
    /** The Forge bus: entity, living, player and render events. */
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
