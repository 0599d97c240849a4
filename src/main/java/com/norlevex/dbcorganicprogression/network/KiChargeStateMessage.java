/*
 * Carries one client-reported flag that tells the server whether the player is holding ki charge,
 * and applies it to that player's progression data. On the server the handler stores the flag and,
 * when charging stops, also zeroes the stored release-charge tick count. The handler always
 * returns null, so nothing is sent back.
 */
package com.norlevex.dbcorganicprogression.network;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionData;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionProperties;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public class KiChargeStateMessage implements IMessage {

    private boolean charging;

    /**
     * No-arg constructor for the network layer, which creates an empty instance and then fills it
     * through fromBytes.
     */
    public KiChargeStateMessage() {
    }

    public KiChargeStateMessage(boolean charging) {
        this.charging = charging;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The wire format is a single boolean, which fromBytes reads back in the same position.
        buf.writeBoolean(this.charging);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.charging = buf.readBoolean();
    }

    public static class Handler implements IMessageHandler<KiChargeStateMessage, IMessage> {
        @Override
        public IMessage onMessage(KiChargeStateMessage message, MessageContext ctx) {
            // The sender is taken from the server-side handler, which matches this message's
            // registration on the SERVER side.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player == null) {
                return null;
            }
            OrganicProgressionData data = OrganicProgressionProperties.get(player);
            // Players without progression data are ignored and get no debug echo.
            if (data != null) {
                data.setEnergyChargeHeld(message.charging);
                // Releasing the charge resets the release tick counter to 0, while pressing it
                // leaves the counter untouched.
                if (!message.charging) {
                    data.setEnergyReleaseChargeTicks(0);
                }
                if (OrganicProgressionConfig.debugChat) {
                    player.func_145747_a(new ChatComponentText("[OrganicProgression][Server] KiCharge sync=" + message.charging));
                }
            }
            return null;
        }
    }
}
