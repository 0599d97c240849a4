// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

public class Entity {
    private static int nextEntityId;

    private final int entityId = ++nextEntityId;
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, IExtendedEntityProperties> extendedProperties = new LinkedHashMap<String, IExtendedEntityProperties>();
    private NBTTagCompound entityData = new NBTTagCompound();

    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70181_x;
    public boolean field_70122_E;
    public float field_70143_R;

    /** Posts EntityConstructing on the Forge bus, as Forge does. */
    public Entity(World world) {
        this.field_70170_p = world;
        MinecraftForge.EVENT_BUS.post(new EntityEvent.EntityConstructing(this));
    }

    public int func_145782_y() {
        return entityId;
    }

    public UUID func_110124_au() {
        return uniqueId;
    }

    /** A compound kept with the entity and saved with it. */
    public NBTTagCompound getEntityData() {
        return entityData;
    }

    public IExtendedEntityProperties getExtendedProperties(String identifier) {
        return extendedProperties.get(identifier);
    }

    public String registerExtendedProperties(String identifier, IExtendedEntityProperties properties) {
        extendedProperties.put(identifier, properties);
        properties.init(this, field_70170_p);
        return identifier;
    }

    /** Host side: saving the entity, with its Forge data and extended properties. */
    public void writeToNBT(NBTTagCompound tag) {
        tag.func_74782_a("ForgeData", entityData);
        for (IExtendedEntityProperties properties : extendedProperties.values()) {
            properties.saveNBTData(tag);
        }
    }

    public void readFromNBT(NBTTagCompound tag) {
        entityData = tag.func_74775_l("ForgeData");
        for (IExtendedEntityProperties properties : extendedProperties.values()) {
            properties.loadNBTData(tag);
        }
    }
}
