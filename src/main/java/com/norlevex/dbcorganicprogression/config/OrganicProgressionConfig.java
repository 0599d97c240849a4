/*
 * Holds every tunable as a public static field whose initializer is its default, and other classes
 * read these fields directly. load reads each value from the mod's Forge config file, passing the
 * current value as the default, so missing keys are created with defaults and the file is saved
 * when anything was added or changed. maxAttributeValue is never a key in this file: it is copied
 * from JRMCore's "Attribute Maximum" setting, read first, with the current value as fallback.
 * Settings fall into four categories: organic progression, training points, anti-farm and
 * compatibility.
 */
package com.norlevex.dbcorganicprogression.config;

import java.io.File;
import java.util.Set;

import net.minecraftforge.common.config.ConfigCategory;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class OrganicProgressionConfig {
    /**
     * The category names are the section headers written to the config file; renaming one makes
     * existing files lose those values and fall back to defaults.
     */
    private static final String CAT_ORGANIC = "organicProgression";
    private static final String CAT_TP = "trainingPoints";
    private static final String CAT_ANTIFARM = "antiFarm";
    private static final String CAT_COMPAT = "compat";

    public static boolean useBasedProgressionEnabled = true;
    public static boolean debugChat = false;

    public static boolean practiceCurveEnabled = true;
    /**
     * The global multiplier defaults to 2.0, beside per-stat multipliers that default to 5.0 for
     * STR and WIL and 1.0 for the rest. load only bounds each one below by zero.
     */
    public static double practiceXpMultiplier = 2.0D;
    public static double strPracticeMultiplier = 5.0D;
    public static double dexPracticeMultiplier = 1.0D;
    public static double conPracticeMultiplier = 1.0D;
    public static double wilPracticeMultiplier = 5.0D;
    public static double mndPracticeMultiplier = 1.0D;
    public static double spiPracticeMultiplier = 1.0D;
    /**
     * By default an active defense grants the full DEX share (1.0) and taking damage without
     * defending grants half (0.5).
     */
    public static double dexPassiveDefenseShare = 0.5D;
    public static double dexActiveDefenseShare = 1.0D;
    public static double dexWalkGainPerBlock = 0.1D;
    /**
     * The per-block DEX gain for flight (0.2) defaults to twice that for walking (0.1).
     */
    public static double dexFlightGainPerBlock = 0.2D;
    /**
     * The five default MND shares sum to 0.12 + 0.18 + 0.15 + 0.15 + 0.10 = 0.70.
     */
    public static double mndFromStrShare = 0.12D;
    public static double mndFromDexShare = 0.18D;
    public static double mndFromConShare = 0.15D;
    public static double mndFromWilShare = 0.15D;
    public static double mndFromSpiShare = 0.10D;
    public static double weightPracticeBonusPerWeight = 0.10D;

    public static double naturalCombatTpMultiplier = 1.0D;
    public static boolean manualAttributeTpPurchasesEnabled = true;
    /**
     * Loaded with a minimum of 1.0, so the config cannot make manual attribute purchases cheaper.
     */
    public static double attributeTpCostMultiplier = 1.0D;

    /**
     * Anti-farm multipliers default below 1.0, from 0.2 for villagers and low damage up to 0.5 for
     * passive animals and no-risk targets.
     */
    public static double passiveAnimalPracticeMultiplier = 0.5D;
    public static double villagerPracticeMultiplier = 0.2D;
    public static double lowDamagePracticeMultiplier = 0.2D;
    public static double shadowDummyPracticeMultiplier = 0.35D;
    public static double noRiskPracticeMultiplier = 0.5D;
    /**
     * By default, within a 30-second window, the soft multiplier 0.5 applies after 8 repeat events
     * and the hard multiplier 0.15 after 24. load never checks that the soft cap stays below the
     * hard cap.
     */
    public static int repeatTargetWindowSeconds = 30;
    public static int repeatTargetSoftCap = 8;
    public static int repeatTargetHardCap = 24;
    public static double repeatTargetSoftMultiplier = 0.5D;
    public static double repeatTargetHardMultiplier = 0.15D;

    /**
     * The default of 120 only matters as the fallback when JRMCore's file is missing or
     * unreadable; every load overwrites it.
     */
    public static int maxAttributeValue = 120;
    public static int tpSourceWindowTicks = 40;
    public static boolean overlayEnabled = true;
    public static boolean keepHungerFull = false;
    public static boolean kiChargeEnabled = true;
    /**
     * At Minecraft's 20 ticks per second, the default of 100 ticks is five seconds of holding per
     * recovery pulse.
     */
    public static int kiChargeIntervalTicks = 100;
    /**
     * A fraction, not a percentage: 0.01 restores 1% of max KI per pulse, and load caps it at 0.05
     * (5%).
     */
    public static double kiChargeRecoverPercent = 0.01D;
    /**
     * The repeat-target penalty is off by default, so the repeat window and caps above have no say
     * unless it is enabled.
     */
    public static boolean repeatedTargetPenalty = false;

    private OrganicProgressionConfig() {
    }

    /**
     * Must run before any consumer reads the fields, which is why the mod calls it first in
     * pre-initialization. Calling it again rereads everything, and the JRMCore cap then falls back
     * to the previously loaded value rather than 120.
     */
    public static void load(File file, File jrmCoreFile) {
        // The JRMCore cap is read before the mod's own file and only assigned later, so the value
        // the mod saves never influences it.
        int jrmCoreMaxAttributeValue = readJrmCoreAttributeMaximum(jrmCoreFile, maxAttributeValue);
        Configuration config = new Configuration(file);
        // Parses the existing file, if any; each getter below then returns the stored value, or
        // creates the entry with the given default and comment.
        config.load();

        useBasedProgressionEnabled = config.getBoolean(
            "useBasedProgressionEnabled",
            CAT_ORGANIC,
            useBasedProgressionEnabled,
            "Enables automatic stat growth from real gameplay practice."
        );
        debugChat = config.getBoolean(
            "debugChat",
            CAT_ORGANIC,
            debugChat,
            "Sends progression debug messages to the player chat."
        );
        practiceCurveEnabled = config.getBoolean(
            "practiceCurveEnabled",
            CAT_ORGANIC,
            practiceCurveEnabled,
            "Uses the curved XP requirement formula. If false, every stat point costs 100 XP."
        );
        // Doubles pass through getFloat, so they keep only float precision: a stored 0.1 comes
        // back as about 0.10000000149011612.
        practiceXpMultiplier = config.getFloat(
            "practiceXpMultiplier",
            CAT_ORGANIC,
            (float) practiceXpMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Global practice XP multiplier."
        );
        strPracticeMultiplier = config.getFloat(
            "strPracticeMultiplier",
            CAT_ORGANIC,
            (float) strPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "STR practice XP multiplier."
        );
        dexPracticeMultiplier = config.getFloat(
            "dexPracticeMultiplier",
            CAT_ORGANIC,
            (float) dexPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "DEX practice XP multiplier."
        );
        conPracticeMultiplier = config.getFloat(
            "conPracticeMultiplier",
            CAT_ORGANIC,
            (float) conPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "CON practice XP multiplier."
        );
        wilPracticeMultiplier = config.getFloat(
            "wilPracticeMultiplier",
            CAT_ORGANIC,
            (float) wilPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "WIL practice XP multiplier."
        );
        mndPracticeMultiplier = config.getFloat(
            "mndPracticeMultiplier",
            CAT_ORGANIC,
            (float) mndPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "MND practice XP multiplier applied to derived mind gain."
        );
        spiPracticeMultiplier = config.getFloat(
            "spiPracticeMultiplier",
            CAT_ORGANIC,
            (float) spiPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "SPI practice XP multiplier."
        );
        // The two DEX defense shares share the organic category; only their lower bound of zero is
        // enforced.
        dexPassiveDefenseShare = config.getFloat(
            "dexPassiveDefenseShare",
            CAT_ORGANIC,
            (float) dexPassiveDefenseShare,
            0.0F,
            Float.MAX_VALUE,
            "DEX share granted when taking damage without active defense."
        );
        dexActiveDefenseShare = config.getFloat(
            "dexActiveDefenseShare",
            CAT_ORGANIC,
            (float) dexActiveDefenseShare,
            0.0F,
            Float.MAX_VALUE,
            "DEX share granted when blocking or defending correctly."
        );
        // Both per-block DEX gains are bounded only below by zero.
        dexWalkGainPerBlock = config.getFloat(
            "dexWalkGainPerBlock",
            CAT_ORGANIC,
            (float) dexWalkGainPerBlock,
            0.0F,
            Float.MAX_VALUE,
            "DEX XP granted per walked block after movement is aggregated."
        );
        dexFlightGainPerBlock = config.getFloat(
            "dexFlightGainPerBlock",
            CAT_ORGANIC,
            (float) dexFlightGainPerBlock,
            0.0F,
            Float.MAX_VALUE,
            "DEX XP granted per flown block after movement is aggregated."
        );
        // The MND source shares are independent values, and nothing makes their sum stay at or
        // below 1.0.
        mndFromStrShare = config.getFloat(
            "mndFromStrShare",
            CAT_ORGANIC,
            (float) mndFromStrShare,
            0.0F,
            Float.MAX_VALUE,
            "Derived MND share from final STR XP."
        );
        mndFromDexShare = config.getFloat(
            "mndFromDexShare",
            CAT_ORGANIC,
            (float) mndFromDexShare,
            0.0F,
            Float.MAX_VALUE,
            "Derived MND share from final DEX XP."
        );
        mndFromConShare = config.getFloat(
            "mndFromConShare",
            CAT_ORGANIC,
            (float) mndFromConShare,
            0.0F,
            Float.MAX_VALUE,
            "Derived MND share from final CON XP."
        );
        mndFromWilShare = config.getFloat(
            "mndFromWilShare",
            CAT_ORGANIC,
            (float) mndFromWilShare,
            0.0F,
            Float.MAX_VALUE,
            "Derived MND share from final WIL XP."
        );
        mndFromSpiShare = config.getFloat(
            "mndFromSpiShare",
            CAT_ORGANIC,
            (float) mndFromSpiShare,
            0.0F,
            Float.MAX_VALUE,
            "Derived MND share from final SPI XP."
        );
        // The weight bonus is bounded only below by zero, so a zero value removes any
        // carried-weight effect.
        weightPracticeBonusPerWeight = config.getFloat(
            "weightPracticeBonusPerWeight",
            CAT_ORGANIC,
            (float) weightPracticeBonusPerWeight,
            0.0F,
            Float.MAX_VALUE,
            "Extra practice multiplier added per DBC carried weight unit."
        );

        // This multiplier is the only one in the training-points category, and it is allowed to
        // reach zero.
        naturalCombatTpMultiplier = config.getFloat(
            "naturalCombatTpMultiplier",
            CAT_TP,
            (float) naturalCombatTpMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Multiplier applied only to natural combat TP from hits, kills and punch machine style gain."
        );
        manualAttributeTpPurchasesEnabled = config.getBoolean(
            "manualAttributeTpPurchasesEnabled",
            CAT_TP,
            manualAttributeTpPurchasesEnabled,
            "Allows manual DBC attribute purchases."
        );
        // The lower bound of 1.0 here differs from the 0.0 used by the other multipliers.
        attributeTpCostMultiplier = config.getFloat(
            "attributeTpCostMultiplier",
            CAT_TP,
            (float) attributeTpCostMultiplier,
            1.0F,
            Float.MAX_VALUE,
            "Additional multiplier applied to manual attribute purchases when TP deltas can be observed."
        );

        passiveAnimalPracticeMultiplier = config.getFloat(
            "passiveAnimalPracticeMultiplier",
            CAT_ANTIFARM,
            (float) passiveAnimalPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier for passive animals."
        );
        villagerPracticeMultiplier = config.getFloat(
            "villagerPracticeMultiplier",
            CAT_ANTIFARM,
            (float) villagerPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier for protected NPCs."
        );
        // The 0.5 damage threshold is stated in the config text only; the comparison itself
        // happens where the multiplier is used.
        lowDamagePracticeMultiplier = config.getFloat(
            "lowDamagePracticeMultiplier",
            CAT_ANTIFARM,
            (float) lowDamagePracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier when damage is below 0.5."
        );
        shadowDummyPracticeMultiplier = config.getFloat(
            "shadowDummyPracticeMultiplier",
            CAT_ANTIFARM,
            (float) shadowDummyPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier for shadow dummy style targets."
        );
        noRiskPracticeMultiplier = config.getFloat(
            "noRiskPracticeMultiplier",
            CAT_ANTIFARM,
            (float) noRiskPracticeMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier for low-risk targets."
        );
        repeatedTargetPenalty = config.getBoolean(
            "repeatedTargetPenalty",
            CAT_ANTIFARM,
            repeatedTargetPenalty,
            "Reduces practice XP from repeated hits on the same target."
        );
        // The window must be at least one second; the upper bound is Integer.MAX_VALUE.
        repeatTargetWindowSeconds = config.getInt(
            "repeatTargetWindowSeconds",
            CAT_ANTIFARM,
            repeatTargetWindowSeconds,
            1,
            Integer.MAX_VALUE,
            "Window used for repeated target diminishing returns."
        );
        // A soft cap of zero is allowed and makes the soft multiplier apply from the first repeat.
        repeatTargetSoftCap = config.getInt(
            "repeatTargetSoftCap",
            CAT_ANTIFARM,
            repeatTargetSoftCap,
            0,
            Integer.MAX_VALUE,
            "Repeated target events allowed before the soft multiplier applies."
        );
        // The hard cap has the same bounds as the soft cap and is not compared with it.
        repeatTargetHardCap = config.getInt(
            "repeatTargetHardCap",
            CAT_ANTIFARM,
            repeatTargetHardCap,
            0,
            Integer.MAX_VALUE,
            "Repeated target events allowed before the hard multiplier applies."
        );
        repeatTargetSoftMultiplier = config.getFloat(
            "repeatTargetSoftMultiplier",
            CAT_ANTIFARM,
            (float) repeatTargetSoftMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier after the repeated target soft cap."
        );
        repeatTargetHardMultiplier = config.getFloat(
            "repeatTargetHardMultiplier",
            CAT_ANTIFARM,
            (float) repeatTargetHardMultiplier,
            0.0F,
            Float.MAX_VALUE,
            "Practice XP multiplier after the repeated target hard cap."
        );

        // Assigned from the JRMCore value read at the start, not from this mod's file, so editing
        // the mod's config cannot change it.
        maxAttributeValue = jrmCoreMaxAttributeValue;

        // The TP hint window is bounded to 1–2000 ticks, the only compat integer with a finite
        // upper bound.
        tpSourceWindowTicks = config.getInt(
            "tpSourceWindowTicks",
            CAT_COMPAT,
            tpSourceWindowTicks,
            1,
            2000,
            "How long a recent TP source hint remains valid."
        );
        overlayEnabled = config.getBoolean(
            "overlayEnabled",
            CAT_COMPAT,
            overlayEnabled,
            "Shows client overlay text while a DBC GUI is open."
        );
        keepHungerFull = config.getBoolean(
            "keepHungerFull",
            CAT_COMPAT,
            keepHungerFull,
            "Keeps player hunger and saturation full at all times."
        );
        kiChargeEnabled = config.getBoolean(
            "kiChargeEnabled",
            CAT_COMPAT,
            kiChargeEnabled,
            "Enables KI recovery while holding Energy Release."
        );
        // The pulse interval is at least one tick.
        kiChargeIntervalTicks = config.getInt(
            "kiChargeIntervalTicks",
            CAT_COMPAT,
            kiChargeIntervalTicks,
            1,
            Integer.MAX_VALUE,
            "Ticks the player must hold Energy Release before each KI recovery pulse."
        );
        // The upper bound of 0.05 enforces the 5% ceiling stated in the comment; larger values in
        // the file are clamped by the getter.
        kiChargeRecoverPercent = config.getFloat(
            "kiChargeRecoverPercent",
            CAT_COMPAT,
            (float) kiChargeRecoverPercent,
            0.0F,
            0.05F,
            "Percent of max KI restored per recovery pulse while holding Energy Release. Maximum 5%."
        );

        // Written back only when a getter created or altered an entry, e.g. on first run when keys
        // were missing, so an unchanged file is not rewritten.
        if (config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Scans every JRMCore config category for an "Attribute Maximum" entry and returns the first
     * one found, clamped to at least 1, so a value of 0 or -5 yields 1. A missing file, an
     * unparsable value, a load error or no such entry all return fallbackValue.
     */
    private static int readJrmCoreAttributeMaximum(File jrmCoreFile, int fallbackValue) {
        if (jrmCoreFile == null || !jrmCoreFile.isFile()) {
            return fallbackValue;
        }

        // The load sits inside the try, so a malformed JRMCore file throwing a RuntimeException
        // gives the fallback instead of stopping startup.
        Configuration jrmCoreConfig = new Configuration(jrmCoreFile);
        try {
            jrmCoreConfig.load();

            Set<String> categoryNames = jrmCoreConfig.getCategoryNames();
            // The order in which categories are checked follows the set returned by
            // getCategoryNames; if several categories hold the key, the first one iterated wins.
            for (String categoryName : categoryNames) {
                ConfigCategory category = jrmCoreConfig.getCategory(categoryName);
                if (category == null || !category.containsKey("Attribute Maximum")) {
                    continue;
                }

                Property property = category.get("Attribute Maximum");
                if (property == null) {
                    continue;
                }

                try {
                    // Passing the fallback means unparsable text can still come back as
                    // fallbackValue, which Math.max leaves unchanged whenever it is already 1 or
                    // more.
                    return Math.max(1, property.getInt(fallbackValue));
                } catch (RuntimeException ignored) {
                    try {
                        // A second attempt that parses the raw string, used only if getInt throws;
                        // text such as "abc" then gives the fallback.
                        return Math.max(1, Integer.parseInt(property.getString()));
                    } catch (NumberFormatException ignoredAgain) {
                        return fallbackValue;
                    }
                }
            }
        } catch (RuntimeException ignored) {
            return fallbackValue;
        }

        // Reached when no category contains the key.
        return fallbackValue;
    }
}
