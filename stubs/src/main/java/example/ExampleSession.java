// The start: a stand-in for the game, written for this project, that loads DBC Organic Progression as
// Forge does and plays a short single-player session through the buses. It adds no logic to the mod.
package example;

import JinRyuu.JRMCore.JRMCoreCommands;
import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.JRMCoreKeyHandler;
import JinRyuu.JRMCore.JRMCoreScreen;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public final class ExampleSession {
    private ExampleSession() {
    }

    /** A hostile mob. */
    public static class HostileMob extends EntityLiving implements IMob {
        public HostileMob(World world) {
            super(world);
        }
    }

    /** A ki blast in flight. */
    public static class KiBlast extends Entity {
        public KiBlast(World world) {
            super(world);
        }
    }

    public static void main(String[] args) throws Exception {
        // The mod's log lines print at INFO.
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        MinecraftServer server = new MinecraftServer();
        JRMCoreCommands.register((ServerCommandManager) server.func_71187_D());
        Minecraft client = new Minecraft();
        // A config that makes practice quick and refuses manual purchases; the mod adds the other keys.
        File configDir = new File("target/example/config");
        configDir.mkdirs();
        Files.write(new File(configDir, "organicprogression.cfg").toPath(), Arrays.asList("organicProgression {",
            "    D:practiceXpMultiplier=40.0", "}", "trainingPoints {", "    B:manualAttributeTpPurchasesEnabled=false", "}"));
        Loader.loadMod("com.norlevex.dbcorganicprogression.DBCOrganicProgression", Side.CLIENT, configDir);
        JRMCoreH.maxEnergy = 1000;

        // A player with a DBC character joins.
        EntityPlayerMP player = playerWithCharacter(server, "Kakarot");
        NBTTagCompound character = player.getEntityData().func_74775_l("PlayerPersisted");
        client.joinWorld("Kakarot");
        server.login(player);
        ticks(server, client, 2);

        System.out.println("-- Melee hits on a hostile mob, then a ki blast");
        HostileMob mob = new HostileMob(server.world);
        mob.maxHealth = 200.0F;
        mob.health = 200.0F;
        for (int i = 0; i < 7; i++) {
            mob.attackEntityFrom(new DamageSource("player", player, player), 6.0F);
            ticks(server, client, 1);
        }
        mob.attackEntityFrom(new DamageSource("kiBlast", new KiBlast(server.world), player), 12.0F);
        ticks(server, client, 1);

        System.out.println("-- Hit by the mob, then ki and stamina spent");
        player.attackEntityFrom(new DamageSource("mob", mob, mob), 4.0F);
        character.func_74768_a("jrmcEnrgy", 500);
        character.func_74768_a("jrmcStamina", 200);
        ticks(server, client, 1);

        System.out.println("-- Dexterity bought by hand for 5 TP");
        character.func_74768_a("jrmcDexI", 11);
        character.func_74768_a("jrmcTpint", character.func_74762_e("jrmcTpint") - 5);
        ticks(server, client, 1);

        System.out.println("-- A walk of 30 blocks");
        for (int i = 0; i < 30; i++) {
            player.field_70165_t += 1.0D;
            ticks(server, client, 1);
        }

        System.out.println("-- Energy Release held for 100 ticks, then released");
        JRMCoreKeyHandler.KiCharge.setPressed(true);
        ticks(server, client, 100);
        JRMCoreKeyHandler.KiCharge.setPressed(false);
        ticks(server, client, 1);
        System.out.println("ki now " + character.func_74762_e("jrmcEnrgy") + " of " + JRMCoreH.maxEnergy);

        System.out.println("-- The attributes screen opens");
        client.displayGuiScreen(new JRMCoreScreen(10));
        client.renderGameOverlay();
        server.stop();
    }

    /**
     * A player on the ground whose PlayerPersisted data holds a DBC character: race, power type,
     * every attribute 10, TP 100, body 500, stamina 300 and ki 800.
     */
    public static EntityPlayerMP playerWithCharacter(MinecraftServer server, String name) {
        EntityPlayerMP player = new EntityPlayerMP(server.world, name);
        NBTTagCompound character = new NBTTagCompound();
        String[] keys = { "jrmcRace", "jrmcPwrtyp", "jrmcTpint", "jrmcBdy", "jrmcStamina", "jrmcEnrgy" };
        int[] values = { 1, 1, 100, 500, 300, 800 };
        for (int i = 0; i < keys.length; i++) {
            character.func_74768_a(keys[i], values[i]);
        }
        for (String attribute : JRMCoreH.AttrbtNbtI) {
            character.func_74768_a(attribute, 10);
        }
        player.getEntityData().func_74782_a("PlayerPersisted", character);
        player.field_70122_E = true;
        return player;
    }

    /**
     * Each step runs one client tick and then one server tick in turn on this thread, whereas in
     * single-player Minecraft the integrated server ticks on its own thread.
     */
    private static void ticks(MinecraftServer server, Minecraft client, int count) {
        for (int i = 0; i < count; i++) {
            client.runTick();
            server.tick();
        }
    }
}
