/*
 * Reads and changes another mod's player data without compiling against it. Numeric stats are read
 * straight from NBT keys on the player's entity data, and attribute key names are looked up by
 * reflection on the JRMCoreH helper class. Attribute changes, training-point changes and heals are
 * issued as server commands, while current body, stamina and energy are written into NBT directly.
 * Screens and entities are classified by class-name matching and by public int fields read
 * reflectively. Each reflective lookup catches any Throwable and yields null, so callers must
 * treat null as unknown rather than zero. The class holds no state, so its static methods can be
 * called in any order.
 */
package com.norlevex.dbcorganicprogression.dbc;

import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.command.ICommandManager;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

public final class DbcReflectionBridge {

    /**
     * Sub-compound that is searched only after no candidate key is found in the top-level entity
     * data.
     */
    private static final String PLAYER_PERSISTED_TAG = "PlayerPersisted";
    private static final String JRMCORE_PACKAGE_PREFIX = "JinRyuu.JRMCore.";
    private static final String DRAGONBC_GUI_PACKAGE_PREFIX = "JinRyuu.DragonBC.common.Gui.";
    private static final String JRMCORE_HELPER = "JinRyuu.JRMCore.JRMCoreH";
    /**
     * guiID value that marks the JRMCore attributes screen; any other readable guiID on a JRMCore
     * screen is treated as the stats screen.
     */
    private static final int JRMCORE_ID_ATTRIBUTES = 10;
    /**
     * Each key table is a candidate list for getBestInt and setBestInt, and its first entry is the
     * key that setBestInt creates when no candidate exists yet.
     */
    private static final String[] TP_KEYS = new String[] { "jrmcTpint" };
    private static final String[] STAMINA_KEYS = new String[] { "jrmcStamina" };
    private static final String[] ENERGY_KEYS = new String[] { "jrmcEnrgy" };
    private static final String[] BODY_KEYS = new String[] { "jrmcBdy" };
    private static final String[] RACE_KEYS = new String[] { "jrmcRace" };
    private static final String[] POWER_TYPE_KEYS = new String[] { "jrmcPwrtyp" };

    private DbcReflectionBridge() {
    }

    /**
     * A character counts as created when both race and power type are readable and non-negative,
     * e.g. race 0 with power type 1 gives true.
     */
    public static boolean hasCreatedCharacter(EntityPlayer player) {
        Integer race = getBestInt(player, RACE_KEYS);
        Integer powerType = getBestInt(player, POWER_TYPE_KEYS);
        if (race != null && powerType != null && race.intValue() >= 0 && powerType.intValue() >= 0) {
            return true;
        }
        // Fallback when race or power type is missing or negative: race -1 with STR at 5 still
        // gives true, but all attributes at 0 or unreadable gives false.
        for (PracticeStat stat : PracticeStat.values()) {
            Integer value = getMappedAttributeValue(player, stat);
            if (value != null && value.intValue() > 0) {
                return true;
            }
        }
        return false;
    }

    public static Integer getMappedAttributeValue(EntityPlayer player, PracticeStat stat) {
        return getAttributeValue(player, stat.attributeIndex(), fallbackKey(stat));
    }

    public static Integer getTrainingPoints(EntityPlayer player) {
        return getBestInt(player, TP_KEYS);
    }

    public static Integer getCurrentStamina(EntityPlayer player) {
        return getBestInt(player, STAMINA_KEYS);
    }

    public static Integer getCurrentEnergy(EntityPlayer player) {
        return getBestInt(player, ENERGY_KEYS);
    }

    public static Integer getCurrentBody(EntityPlayer player) {
        return getBestInt(player, BODY_KEYS);
    }

    public static void setCurrentBody(EntityPlayer player, int amount) {
        setBestInt(player, BODY_KEYS, amount);
    }

    public static void setCurrentStamina(EntityPlayer player, int amount) {
        setBestInt(player, STAMINA_KEYS, amount);
    }

    public static void setCurrentEnergy(EntityPlayer player, int amount) {
        setBestInt(player, ENERGY_KEYS, amount);
    }

    public static boolean grantAttributePoint(EntityPlayerMP player, PracticeStat stat) {
        // Adds exactly one point and returns runCommand's result, so true means only that the
        // dispatch did not throw.
        return runCommand(player, "jrmca add " + commandAttributeName(stat) + " 1 " + player.func_70005_c_());
    }

    public static boolean revertManualIncrease(EntityPlayerMP player, PracticeStat stat, int previousValue) {
        // Uses set rather than add, so the attribute is forced back to previousValue whatever it
        // became in the meantime.
        return runCommand(player, "jrmca set " + commandAttributeName(stat) + " " + previousValue + " " + player.func_70005_c_());
    }

    public static void adjustTrainingPoints(EntityPlayerMP player, int delta) {
        // A zero delta is skipped because it would issue a command with no effect; negative deltas
        // pass through unchanged, e.g. -5 becomes 'jrmctp -5 ' followed by the player argument.
        if (delta == 0) {
            return;
        }
        runCommand(player, "jrmctp " + delta + " " + player.func_70005_c_());
    }

    public static void healBody(EntityPlayerMP player, int amount) {
        // Zero or negative amounts issue no command; the stamina and energy heals below follow the
        // same rule.
        if (amount > 0) {
            runCommand(player, "jrmcheal body " + amount + " " + player.func_70005_c_());
        }
    }

    public static void healStamina(EntityPlayerMP player, int amount) {
        if (amount > 0) {
            runCommand(player, "jrmcheal stamina " + amount + " " + player.func_70005_c_());
        }
    }

    public static void healEnergy(EntityPlayerMP player, int amount) {
        if (amount > 0) {
            runCommand(player, "jrmcheal energy " + amount + " " + player.func_70005_c_());
        }
    }

    public static boolean isActiveDefense(EntityPlayer player) {
        return player != null && (player.func_70632_aY() || player.func_71039_bw());
    }

    public static boolean isFlightActive(EntityPlayer player) {
        if (player == null) {
            return false;
        }
        // A set capabilities flag returns true at once, before the motion heuristic is tried.
        if (player.field_71075_bZ.field_75100_b) {
            return true;
        }
        // Heuristic: airborne, not falling and nearly no vertical motion while having ki data
        return !player.field_70122_E
            && player.field_70143_R <= 0.0F
            && Math.abs(player.field_70181_x) < 0.25D
            && getCurrentEnergy(player) != null;
    }

    public static boolean isKiProjectile(Object entity) {
        if (entity == null) {
            return false;
        }
        // The match runs on the lowercased fully qualified name with the package included, so any
        // class whose package or simple name contains 'ki' or 'energy' qualifies.
        String name = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return name.contains("ki") || name.contains("energy");
    }

    public static boolean isProtectedNpc(EntityLivingBase entity) {
        // Case-sensitive substring checks on the fully qualified class name; entity must be
        // non-null because there is no null guard here.
        String name = entity.getClass().getName();
        return name.contains("Villager")
            || name.contains("Trader")
            || name.contains("Master")
            || name.contains("Quest")
            || name.contains("DragonWish");
    }

    public static boolean isShadowDummy(EntityLivingBase entity) {
        return entity.getClass().getName().contains("ShadowDummy");
    }

    public static boolean isDbcGuiScreen(Object screen) {
        if (screen == null) {
            return false;
        }
        String name = screen.getClass().getName();
        // Tiered test: a DragonBC GUI package prefix or a JRMCore class anywhere in the superclass
        // chain decides at once; otherwise a lowercase name match, or simply having a readable
        // public int guiID field, is enough.
        if (name.startsWith(DRAGONBC_GUI_PACKAGE_PREFIX) || isAssignableToJrmCoreScreen(screen)) {
            return true;
        }
        String lowered = name.toLowerCase(Locale.ROOT);
        return lowered.contains("jrmcore") || lowered.contains("dragonbc") || getIntField(screen, "guiID") != null;
    }

    public static boolean isJrmCoreAttributesScreen(Object screen) {
        // Together with isJrmCoreStatsScreen this splits JRMCore screens by guiID: 10 is the
        // attributes screen, any other readable value is the stats screen, and an unreadable guiID
        // makes both false.
        if (screen == null || !isAssignableToJrmCoreScreen(screen)) {
            return false;
        }
        Integer guiId = getIntField(screen, "guiID");
        return guiId != null && guiId.intValue() == JRMCORE_ID_ATTRIBUTES;
    }

    public static boolean isJrmCoreStatsScreen(Object screen) {
        if (screen == null || !isAssignableToJrmCoreScreen(screen)) {
            return false;
        }
        Integer guiId = getIntField(screen, "guiID");
        return guiId != null && guiId.intValue() != JRMCORE_ID_ATTRIBUTES;
    }

    public static Integer getGuiLeft(Object screen) {
        return getIntField(screen, "guiLeft");
    }

    public static Integer getGuiTop(Object screen) {
        return getIntField(screen, "guiTop");
    }

    public static Integer getXSize(Object screen) {
        return getIntField(screen, "xSize");
    }

    public static Integer getYSize(Object screen) {
        return getIntField(screen, "ySize");
    }

    /**
     * Diagnostic string in which each field prints as null when it cannot be read.
     */
    public static String describeScreen(Object screen) {
        if (screen == null) {
            return "screen=null";
        }
        return "screenClass=" + screen.getClass().getName()
            + " guiID=" + getIntField(screen, "guiID")
            + " guiLeft=" + getIntField(screen, "guiLeft")
            + " guiTop=" + getIntField(screen, "guiTop")
            + " xSize=" + getIntField(screen, "xSize")
            + " ySize=" + getIntField(screen, "ySize")
            + " attributesScreen=" + isJrmCoreAttributesScreen(screen)
            + " statsScreen=" + isJrmCoreStatsScreen(screen);
    }

    public static double getCurrentWeight() {
        Float weight = getHelperFloatField("WeightOn");
        // A missing helper field gives 0.0 and negative readings are clamped, e.g. -3.5 becomes
        // 0.0.
        return weight == null ? 0.0D : Math.max(0.0D, weight.doubleValue());
    }

    public static Integer getMaxEnergy() {
        return getStaticIntField(JRMCORE_HELPER, "maxEnergy");
    }

    private static String commandAttributeName(PracticeStat stat) {
        return stat.commandName();
    }

    /**
     * Prefers the key name that JRMCoreH.AttrbtNbtI holds at the stat's index and falls back to
     * fallbackKey's hard-coded key, e.g. if the helper class is absent, STR is read through
     * 'jrmcStrI'. The fallback is also used when the reflected key exists but is absent from both
     * NBT levels.
     */
    private static Integer getAttributeValue(EntityPlayer player, int jrmIndex, String fallbackKey) {
        String reflected = getJrmCoreAttributeKey(jrmIndex);
        if (reflected != null) {
            Integer reflectedValue = getBestInt(player, new String[] { reflected });
            if (reflectedValue != null) {
                return reflectedValue;
            }
        }
        return getBestInt(player, new String[] { fallbackKey });
    }

    /**
     * Returns null when the field is not a String[], when the index is negative or at least the
     * array length, or when any reflection step fails.
     */
    private static String getJrmCoreAttributeKey(int index) {
        try {
            Class<?> helperClass = Class.forName(JRMCORE_HELPER);
            Field field = helperClass.getField("AttrbtNbtI");
            Object value = field.get(null);
            if (!(value instanceof String[])) {
                return null;
            }
            String[] keys = (String[]) value;
            if (index < 0 || index >= keys.length) {
                return null;
            }
            return keys[index];
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String fallbackKey(PracticeStat stat) {
        // Any constant not listed here falls to the default and reads the STR key.
        switch (stat) {
            case STR:
                return "jrmcStrI";
            case DEX:
                return "jrmcDexI";
            case CON:
                return "jrmcCnsI";
            case WIL:
                return "jrmcWilI";
            case MND:
                return "jrmcIntI";
            case SPI:
                return "jrmcCncI";
            default:
                return "jrmcStrI";
        }
    }

    /**
     * Every candidate is checked in the top-level entity data before PlayerPersisted is searched,
     * so a top-level match wins even for a later candidate; null means no candidate exists at
     * either level.
     */
    private static Integer getBestInt(EntityPlayer player, String[] candidates) {
        NBTTagCompound data = player.getEntityData();
        for (String key : candidates) {
            if (data.func_74764_b(key)) {
                return data.func_74762_e(key);
            }
        }
        NBTTagCompound persisted = data.func_74775_l(PLAYER_PERSISTED_TAG);
        for (String key : candidates) {
            if (persisted.func_74764_b(key)) {
                return persisted.func_74762_e(key);
            }
        }
        return null;
    }

    /**
     * Writes to the first level where some candidate already exists, in the same order getBestInt
     * reads, so a later read sees the new value.
     */
    private static void setBestInt(EntityPlayer player, String[] candidates, int value) {
        NBTTagCompound data = player.getEntityData();
        for (String key : candidates) {
            if (data.func_74764_b(key)) {
                data.func_74768_a(key, value);
                return;
            }
        }
        NBTTagCompound persisted = data.func_74775_l(PLAYER_PERSISTED_TAG);
        for (String key : candidates) {
            if (persisted.func_74764_b(key)) {
                persisted.func_74768_a(key, value);
                // Stores the updated sub-compound back under its tag after the write.
                data.func_74782_a(PLAYER_PERSISTED_TAG, persisted);
                return;
            }
        }
        // No candidate exists at either level, so the first candidate is created at top level;
        // candidates must therefore be non-empty.
        data.func_74768_a(candidates[0], value);
    }

    private static Integer getIntField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        try {
            // getField sees only public fields, inherited ones included; a field that cannot widen
            // to int, or any other failure, yields null.
            Field field = target.getClass().getField(fieldName);
            field.setAccessible(true);
            return Integer.valueOf(field.getInt(target));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same pattern as getIntField, but for a static field, so null is passed as the target.
     */
    private static Integer getStaticIntField(String className, String fieldName) {
        try {
            Class<?> targetClass = Class.forName(className);
            Field field = targetClass.getField(fieldName);
            field.setAccessible(true);
            return Integer.valueOf(field.getInt(null));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Float getHelperFloatField(String fieldName) {
        try {
            Class<?> helperClass = Class.forName(JRMCORE_HELPER);
            Field field = helperClass.getField(fieldName);
            field.setAccessible(true);
            return Float.valueOf(field.getFloat(null));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isAssignableToJrmCoreScreen(Object screen) {
        // Walks the superclass chain, so a screen class outside JRMCore still counts when any of
        // its ancestors is in the JRMCore package.
        Class<?> current = screen.getClass();
        while (current != null) {
            if (current.getName().startsWith(JRMCORE_PACKAGE_PREFIX)) {
                return true;
            }
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * Returns false without dispatching when there is no running server or its manager is not a
     * ServerCommandManager.
     */
    private static boolean runCommand(EntityPlayerMP player, String command) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            return false;
        }
        ICommandManager manager = server.func_71187_D();
        if (!(manager instanceof ServerCommandManager)) {
            return false;
        }
        // Run as the server first, falling back to the player as sender
        try {
            ((ServerCommandManager) manager).func_71556_a(server, command);
            return true;
        } catch (Throwable ignored) {
            // Reached only when the attempt with the server as sender threw; the same command
            // string is retried with the player as sender.
            try {
                ((ServerCommandManager) manager).func_71556_a(player, command);
                return true;
            } catch (Throwable ignoredAgain) {
                return false;
            }
        }
    }
}
