// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.world;

public class World {
    /** Client side. */
    public final boolean field_72995_K;
    private long totalWorldTime;

    public World(boolean clientSide) {
        this.field_72995_K = clientSide;
    }

    /** Total world time in ticks. */
    public long func_82737_E() {
        return totalWorldTime;
    }

    /** Host side: one tick passes. */
    public void tick() {
        totalWorldTime++;
    }
}
