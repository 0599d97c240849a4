/*
 * Attaches an OrganicProgressionData to each player as an extended entity property under the
 * "organicprogression" key. get registers the property lazily on first access. Saving nests the
 * data's own tag under that key, and loading reads it back only when the key is present.
 */
package com.norlevex.dbcorganicprogression.data;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

public class OrganicProgressionProperties implements IExtendedEntityProperties {

    public static final String ID = "organicprogression";

    private final OrganicProgressionData data = new OrganicProgressionData();

    public static void register(EntityPlayer player) {
        if (player.getExtendedProperties(ID) == null) {
            player.registerExtendedProperties(ID, new OrganicProgressionProperties());
        }
    }

    public static OrganicProgressionData get(EntityPlayer player) {
        OrganicProgressionProperties properties = (OrganicProgressionProperties) player.getExtendedProperties(ID);
        if (properties == null) {
            register(player);
            properties = (OrganicProgressionProperties) player.getExtendedProperties(ID);
        }
        // Returns null only when the property is still absent after the registration attempt.
        return properties == null ? null : properties.data;
    }

    @Override
    public void saveNBTData(NBTTagCompound compound) {
        compound.func_74782_a(ID, data.save());
    }

    @Override
    public void loadNBTData(NBTTagCompound compound) {
        // If the key is missing, the data keeps whatever state it already holds, which for a new
        // property is empty.
        if (compound.func_74764_b(ID)) {
            data.load(compound.func_74775_l(ID));
        }
    }

    @Override
    public void init(Entity entity, World world) {
    }
}
