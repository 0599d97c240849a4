/*
 * Runs each test on a fresh server, client and config folder. Before each test it resets the
 * static JRMCore and client-cache state and launches the mod with no config file; after the test
 * it stops both sides. Subclasses must call join first, because xp, value and punch read the
 * player and character fields that join sets. Config changes go through load, either as file text
 * or by a test setting static fields, and load puts every public config field back to its captured
 * default first.
 */
package com.norlevex.dbcorganicprogression;

import com.norlevex.dbcorganicprogression.client.ClientProgressionCache;
import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionProperties;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import example.ExampleSession;

import JinRyuu.JRMCore.JRMCoreCommands;
import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.JRMCoreKeyHandler;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A single-player game: server with JRMCore's commands, client, the mod loaded as Forge does. */
public abstract class GameTestBase {
    /**
     * Holds the value of each public field of the config class, read once when the class loads,
     * before any test has changed one.
     */
    private static final Map<Field, Object> CONFIG_DEFAULTS = new HashMap<Field, Object>();

    static {
        for (Field field : OrganicProgressionConfig.class.getFields()) {
            try {
                CONFIG_DEFAULTS.put(field, field.get(null));
            } catch (IllegalAccessException e) {
                // A field that cannot be read fails the class load, so no test runs on half-known
                // defaults.
                throw new AssertionError(e);
            }
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected MinecraftServer server;
    protected Minecraft client;
    protected File configDir;
    protected EntityPlayerMP player;
    protected NBTTagCompound character;

    public static class Mob extends EntityLiving implements IMob {
        public Mob(World world) {
            super(world);
        }
    }

    @Before
    public void startGame() throws Exception {
        // The JRMCore statics and the client cache outlive a single test, so each one is reset
        // before the game starts: no weight, a maximum energy of 1000, the KiCharge key up, and an
        // empty cache.
        JRMCoreH.WeightOn = 0.0F;
        JRMCoreH.maxEnergy = 1000;
        JRMCoreKeyHandler.KiCharge.setPressed(false);
        ClientProgressionCache.update(Collections.<PracticeStat, Double>emptyMap(), Collections.<PracticeStat, Integer>emptyMap());
        server = new MinecraftServer();
        JRMCoreCommands.register((ServerCommandManager) server.func_71187_D());
        client = new Minecraft();
        // The TemporaryFolder rule gives each test its own config folder, so files written by one
        // test never reach another.
        configDir = folder.newFolder("config");
        load(null);
    }

    @After
    public void stopGame() {
        server.stop();
        client.stop();
    }

    /** Launches the mod on a config file holding these lines (none: no file), defaults restored first. */
    protected void load(String configText) throws Exception {
        // Defaults go back first, so a value set directly by a test, or read by an earlier load,
        // does not carry into this launch.
        for (Map.Entry<Field, Object> entry : CONFIG_DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // With null, no file is written, but a file from an earlier load in the same test stays in
        // the folder.
        if (configText != null) {
            Files.write(new File(configDir, "organicprogression.cfg").toPath(), configText.getBytes(StandardCharsets.UTF_8));
        }
        Loader.loadMod(DBCOrganicProgression.class.getName(), Side.CLIENT, configDir);
    }

    /** A player with a DBC character (every attribute 10, TP 100, body 500, stamina 300, ki 800) joins. */
    protected EntityPlayerMP join(String name) {
        player = ExampleSession.playerWithCharacter(server, name);
        // The character is the PlayerPersisted compound of the player's entity data, which value()
        // reads and tests edit directly.
        character = player.getEntityData().func_74775_l("PlayerPersisted");
        client.joinWorld(name);
        server.login(player);
        // One tick lets both sides process the login before the test goes on.
        tick(1);
        return player;
    }

    protected void tick(int count) {
        for (int i = 0; i < count; i++) {
            client.runTick();
            server.tick();
        }
    }

    protected double xp(PracticeStat stat) {
        // Reads the mod's data attached to the player from the latest join, so a test with two
        // players must read the second one through OrganicProgressionProperties itself.
        return OrganicProgressionProperties.get(player).getPracticeXp(stat);
    }

    protected int value(String key) {
        return character.func_74762_e(key);
    }

    protected Mob mob(float health) {
        Mob mob = new Mob(server.world);
        // Current health starts at the maximum, so a mob of 4 health dies from a punch of 6.
        mob.maxHealth = health;
        mob.health = health;
        return mob;
    }

    /** The player punches the target, then a tick passes. */
    protected void punch(net.minecraft.entity.EntityLivingBase target, float damage) {
        // The player is both the direct and the indirect source of the damage, which the mod
        // treats as a melee hit.
        target.attackEntityFrom(new DamageSource("player", player, player), damage);
        tick(1);
    }
}
