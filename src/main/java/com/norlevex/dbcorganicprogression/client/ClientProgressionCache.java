/*
 * Static client-side snapshot of per-stat practice XP and mapped stat values, read by the HUD
 * overlay. update replaces both maps wholesale, and a stat absent from either map reads as zero.
 */
package com.norlevex.dbcorganicprogression.client;

import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import java.util.EnumMap;
import java.util.Map;

public final class ClientProgressionCache {
    /**
     * EnumMap keyed by PracticeStat keeps one entry per stat and iterates in enum order.
     */
    private static final EnumMap<PracticeStat, Double> PRACTICE_XP = new EnumMap<PracticeStat, Double>(PracticeStat.class);
    private static final EnumMap<PracticeStat, Integer> MAPPED_STATS = new EnumMap<PracticeStat, Integer>(PracticeStat.class);

    private ClientProgressionCache() {
    }

    /**
     * Each map is cleared before copying, so a stat missing from the new data drops back to zero
     * instead of keeping a stale value. Nothing is locked, and a null argument would throw after
     * its map had already been cleared.
     */
    public static void update(Map<PracticeStat, Double> practiceXp, Map<PracticeStat, Integer> mappedStats) {
        PRACTICE_XP.clear();
        PRACTICE_XP.putAll(practiceXp);
        MAPPED_STATS.clear();
        MAPPED_STATS.putAll(mappedStats);
    }

    /**
     * Returns 0.0 for a stat that has no entry, e.g. before the first update.
     */
    public static double getPracticeXp(PracticeStat stat) {
        Double value = PRACTICE_XP.get(stat);
        return value == null ? 0.0D : value.doubleValue();
    }

    public static int getMappedStatValue(PracticeStat stat) {
        Integer value = MAPPED_STATS.get(stat);
        return value == null ? 0 : value.intValue();
    }
}
