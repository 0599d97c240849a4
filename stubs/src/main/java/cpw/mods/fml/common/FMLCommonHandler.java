// Stand-in for FML (Minecraft 1.7.10), written for this project: not the game's code.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public final class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** The FML bus: tick and login events. */
    public EventBus bus() {
        return bus;
    }
}
