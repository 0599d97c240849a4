// Stand-in for FML (Minecraft 1.7.10), written for this project: not the game's code.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;

/**
 * One channel of one process that is both client and integrated server: a message is written
 * into bytes with its discriminator, read back into a new instance and handed to the handler
 * registered for the receiving side.
 */
public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Side, Map<Integer, Class<? extends IMessage>>> messages = new HashMap<Side, Map<Integer, Class<? extends IMessage>>>();
    private final Map<Side, Map<Integer, IMessageHandler<IMessage, ?>>> handlers = new HashMap<Side, Map<Integer, IMessageHandler<IMessage, ?>>>();
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();

    public SimpleNetworkWrapper(String name) {
        this.name = name;
        for (Side side : Side.values()) {
            messages.put(side, new HashMap<Integer, Class<? extends IMessage>>());
            handlers.put(side, new HashMap<Integer, IMessageHandler<IMessage, ?>>());
        }
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
        Class<? extends IMessageHandler<REQ, REPLY>> handlerClass, Class<REQ> messageClass, int discriminator, Side side) {
        try {
            handlers.get(side).put(discriminator, (IMessageHandler<IMessage, ?>) handlerClass.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + handlerClass.getName() + " on channel " + name, e);
        }
        messages.get(side).put(discriminator, messageClass);
        discriminators.put(messageClass, discriminator);
    }

    /** Server to that player's client; dropped when no client of that name is in a world. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        Minecraft client = Minecraft.func_71410_x();
        EntityPlayer clientPlayer = client == null ? null : client.field_71439_g;
        if (clientPlayer != null && clientPlayer.func_70005_c_().equals(player.func_70005_c_())) {
            deliver(message, Side.CLIENT, new MessageContext(null, Side.CLIENT));
        }
    }

    /** Client to server: the handler sees the client's player on the server as the sender. */
    public void sendToServer(IMessage message) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        Minecraft client = Minecraft.func_71410_x();
        if (server == null || client == null || client.field_71439_g == null) {
            return;
        }
        EntityPlayerMP sender = server.getPlayerByName(client.field_71439_g.func_70005_c_());
        if (sender != null) {
            deliver(message, Side.SERVER, new MessageContext(new NetHandlerPlayServer(sender), Side.SERVER));
        }
    }

    private void deliver(IMessage message, Side side, MessageContext context) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) {
            throw new IllegalArgumentException(message.getClass().getName() + " is not registered on channel " + name);
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);

        int received = buf.readByte();
        Class<? extends IMessage> messageClass = messages.get(side).get(received);
        if (messageClass == null) {
            return;
        }
        try {
            IMessage copy = messageClass.newInstance();
            copy.fromBytes(buf);
            handlers.get(side).get(received).onMessage(copy, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + messageClass.getName(), e);
        }
    }
}
