// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.FoodStats;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase implements ICommandSender {
    private final String name;
    public final PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final FoodStats foodStats = new FoodStats();
    /** Host side: the chat lines this player was sent. */
    public final List<String> chat = new ArrayList<String>();
    public boolean blocking;
    public boolean usingItem;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
    }

    @Override
    public String func_70005_c_() {
        return name;
    }

    /** Sends a chat line to the player: printed, and kept in chat. */
    @Override
    public void func_145747_a(IChatComponent component) {
        chat.add(component.getUnformattedText());
        System.out.println("[chat " + name + (field_70170_p.field_72995_K ? " client] " : "] ") + component.getUnformattedText());
    }

    public boolean func_70632_aY() {
        return blocking;
    }

    public boolean func_71039_bw() {
        return usingItem;
    }

    public FoodStats func_71024_bL() {
        return foodStats;
    }
}
