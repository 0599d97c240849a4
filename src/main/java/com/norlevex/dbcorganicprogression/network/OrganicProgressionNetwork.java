/*
 * Owns the mod's network channel. init registers the two message types under discriminators 0 and
 * 1, and syncTo pushes a full progression snapshot from the server to one client. init must run
 * before any message is sent or received.
 */
package com.norlevex.dbcorganicprogression.network;

import com.norlevex.dbcorganicprogression.data.OrganicProgressionData;
import com.norlevex.dbcorganicprogression.dbc.DbcReflectionBridge;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

public final class OrganicProgressionNetwork {

    public static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("organicprogression");

    private OrganicProgressionNetwork() {
    }

    public static void init() {
        // Progression sync travels from server to client and is handled on the CLIENT side; the ki
        // charge flag travels from client to server.
        CHANNEL.registerMessage(ProgressionSyncMessage.Handler.class, ProgressionSyncMessage.class, 0, Side.CLIENT);
        CHANNEL.registerMessage(KiChargeStateMessage.Handler.class, KiChargeStateMessage.class, 1, Side.SERVER);
    }

    public static void syncTo(EntityPlayerMP player, OrganicProgressionData data) {
        Map<PracticeStat, Double> practiceXp = new EnumMap<PracticeStat, Double>(PracticeStat.class);
        Map<PracticeStat, Integer> mappedStats = new EnumMap<PracticeStat, Integer>(PracticeStat.class);
        // Every stat gets an entry in both maps, and an attribute that cannot be read is sent as
        // 0, so the client cannot tell an unreadable value from a real zero.
        for (PracticeStat stat : PracticeStat.values()) {
            practiceXp.put(stat, Double.valueOf(data.getPracticeXp(stat)));
            Integer mappedValue = DbcReflectionBridge.getMappedAttributeValue(player, stat);
            mappedStats.put(stat, Integer.valueOf(mappedValue == null ? 0 : mappedValue.intValue()));
        }
        CHANNEL.sendTo(new ProgressionSyncMessage(practiceXp, mappedStats), player);
    }
}
