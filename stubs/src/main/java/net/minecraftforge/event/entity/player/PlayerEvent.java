// Stand-in for Forge (Minecraft 1.7.10), written for this project: not the game's code.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public final EntityPlayer entityPlayer;

    public PlayerEvent(EntityPlayer player) {
        super(player);
        this.entityPlayer = player;
    }

    /** Posted on respawn: entityPlayer is the new player, original the old one. */
    public static class Clone extends PlayerEvent {
        public final EntityPlayer original;

        public Clone(EntityPlayer newPlayer, EntityPlayer original, boolean wasDeath) {
            super(newPlayer);
            this.original = original;
        }
    }
}
