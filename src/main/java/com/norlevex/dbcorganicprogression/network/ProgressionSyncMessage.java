/*
 * Server-to-client snapshot of each stat's practice XP and its current mapped attribute value,
 * handed to ClientProgressionCache when it arrives. Stats travel by enum constant name, not by
 * ordinal, so both sides must share the same constant names but not their declaration order.
 */
package com.norlevex.dbcorganicprogression.network;

import com.norlevex.dbcorganicprogression.client.ClientProgressionCache;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.EnumMap;
import java.util.Map;

public class ProgressionSyncMessage implements IMessage {

    /**
     * The maps are final: the no-arg constructor leaves them empty and fromBytes refills them in
     * place.
     */
    private final EnumMap<PracticeStat, Double> practiceXp = new EnumMap<PracticeStat, Double>(PracticeStat.class);
    private final EnumMap<PracticeStat, Integer> mappedStats = new EnumMap<PracticeStat, Integer>(PracticeStat.class);

    public ProgressionSyncMessage() {
    }

    public ProgressionSyncMessage(Map<PracticeStat, Double> values, Map<PracticeStat, Integer> mappedValues) {
        // Entries are copied into this message's own maps, so later changes to the caller's maps
        // do not affect it.
        this.practiceXp.putAll(values);
        this.mappedStats.putAll(mappedValues);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Layout is an int count and (name, double) pairs for XP, then an int count and (name,
        // int) pairs for mapped stats, e.g. STR and DEX give 2, STR, xp, DEX, xp, 2, STR, value,
        // DEX, value.
        buf.writeInt(this.practiceXp.size());
        for (Map.Entry<PracticeStat, Double> entry : this.practiceXp.entrySet()) {
            ByteBufUtils.writeUTF8String(buf, entry.getKey().name());
            buf.writeDouble(entry.getValue().doubleValue());
        }
        buf.writeInt(this.mappedStats.size());
        for (Map.Entry<PracticeStat, Integer> entry : this.mappedStats.entrySet()) {
            ByteBufUtils.writeUTF8String(buf, entry.getKey().name());
            buf.writeInt(entry.getValue().intValue());
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Clearing first keeps stale entries out; an unknown stat name makes valueOf throw
        // IllegalArgumentException and aborts the decode.
        this.practiceXp.clear();
        int count = buf.readInt();
        for (int i = 0; i < count; i++) {
            PracticeStat stat = PracticeStat.valueOf(ByteBufUtils.readUTF8String(buf));
            this.practiceXp.put(stat, Double.valueOf(buf.readDouble()));
        }
        this.mappedStats.clear();
        int mappedCount = buf.readInt();
        for (int i = 0; i < mappedCount; i++) {
            PracticeStat stat = PracticeStat.valueOf(ByteBufUtils.readUTF8String(buf));
            this.mappedStats.put(stat, Integer.valueOf(buf.readInt()));
        }
    }

    /**
     * Returns the live map rather than a copy, as does getMappedStats.
     */
    public EnumMap<PracticeStat, Double> getPracticeXp() {
        return this.practiceXp;
    }

    public EnumMap<PracticeStat, Integer> getMappedStats() {
        return this.mappedStats;
    }

    public static class Handler implements IMessageHandler<ProgressionSyncMessage, IMessage> {
        @Override
        public IMessage onMessage(ProgressionSyncMessage message, MessageContext ctx) {
            // Both maps are passed to the client cache as received, and no reply is sent.
            ClientProgressionCache.update(message.getPracticeXp(), message.getMappedStats());
            return null;
        }
    }
}
