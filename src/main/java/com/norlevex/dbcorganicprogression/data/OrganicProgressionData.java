/*
 * Holds one player's organic progression state: practice XP per stat, per-target hit counts that
 * scale rewards down on repeated hits, pending addon grants, and runtime trackers for TP, energy,
 * stamina, position, travel buffers and charging. Callers read and write this state through the
 * accessors while the player plays. resetRuntimeTracking clears the transient trackers and leaves
 * the XP, target history, combat time and pending grants. save and load persist only practice XP,
 * target history and the last combat time, so everything else starts fresh after a load.
 */
package com.norlevex.dbcorganicprogression.data;

import com.norlevex.dbcorganicprogression.progression.PracticeStat;
import com.norlevex.dbcorganicprogression.progression.TPSource;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

public class OrganicProgressionData {

    /**
     * Limit on the target history size, enforced by pruneTargets after each recorded hit.
     */
    private static final int MAX_TRACKED_TARGETS = 128;

    /**
     * Keyed by PracticeStat.key() strings, so entries restored by load may carry keys that match
     * no current stat.
     */
    private final Map<String, Double> practiceXp = new HashMap<>();
    /**
     * Not saved, and cleared by resetRuntimeTracking, so a cap lasts until the next reset or load.
     */
    private final Map<String, Boolean> practiceXpCapped = new HashMap<>();
    private final Map<String, TargetHistory> targetHistory = new HashMap<>();
    private final EnumMap<PracticeStat, Integer> pendingAddonGrants = new EnumMap<>(PracticeStat.class);
    private final EnumMap<PracticeStat, Integer> lastSeenMappedStats = new EnumMap<>(PracticeStat.class);

    private long lastCombatMs;
    private long lastTpSourceTick = Long.MIN_VALUE;
    private TPSource lastTpSource = TPSource.UNKNOWN;
    private Integer lastSeenTp;
    private Integer lastSeenEnergy;
    private Integer lastSeenStamina;
    private double lastPosX;
    private double lastPosY;
    private double lastPosZ;
    private boolean hasLastPosition;
    private double walkedDistanceBuffer;
    private double flownDistanceBuffer;
    private int energyReleaseChargeTicks;
    private boolean energyChargeHeld;
    private boolean characterTrackingInitialized;
    private long lastOffensiveEventTick = Long.MIN_VALUE;
    private String lastOffensiveEventKey;

    public OrganicProgressionData() {
    }

    public double getPracticeXp(PracticeStat stat) {
        Double value = practiceXp.get(stat.key());
        return value == null ? 0.0D : value.doubleValue();
    }

    public void setPracticeXp(PracticeStat stat, double amount) {
        // Once a stat is capped, every write is dropped, including writes made through
        // addPracticeXp and consumePracticeXp.
        if (practiceXpCapped.getOrDefault(stat.key(), false)) {
            return;
        }
        // Clamped at zero, so consuming 5 from 3 XP leaves 0 rather than -2.
        practiceXp.put(stat.key(), Math.max(0.0D, amount));
    }

    public void addPracticeXp(PracticeStat stat, double amount) {
        setPracticeXp(stat, getPracticeXp(stat) + amount);
    }

    public void markPracticeXpCapped(PracticeStat stat) {
        practiceXpCapped.put(stat.key(), true);
    }

    public boolean isPracticeXpCapped(PracticeStat stat) {
        return practiceXpCapped.getOrDefault(stat.key(), false);
    }

    public void consumePracticeXp(PracticeStat stat, double amount) {
        setPracticeXp(stat, getPracticeXp(stat) - amount);
    }

    public double recordTargetAndGetMultiplier(String targetKey, long nowMs, int windowSeconds, int softCap,
                                               int hardCap, double softMultiplier, double hardMultiplier) {
        if (targetKey == null || targetKey.isEmpty()) {
            return 1.0D;
        }

        // A window below one second is raised to 1000 ms.
        long windowMs = Math.max(1, windowSeconds) * 1000L;
        TargetHistory history = targetHistory.get(targetKey);
        if (history == null) {
            history = new TargetHistory(nowMs);
            targetHistory.put(targetKey, history);
        }

        // The comparison is strict, so a hit exactly windowMs after the window start still counts
        // toward the old window.
        if (nowMs - history.windowStartMs > windowMs) {
            history.windowStartMs = nowMs;
            history.count = 0;
        }

        history.count++;
        history.lastSeenMs = nowMs;
        // Pruning comes after the count update because the returned multiplier depends only on
        // this target's count.
        pruneTargets();

        // The hard cap is checked before the soft cap, and a cap of zero or less is disabled. With
        // softCap 3 and hardCap 6, hits 1 to 3 in a window return 1.0, hits 4 to 6 return
        // softMultiplier, and hit 7 onward returns hardMultiplier.
        if (hardCap > 0 && history.count > hardCap) {
            return hardMultiplier;
        }
        if (softCap > 0 && history.count > softCap) {
            return softMultiplier;
        }
        return 1.0D;
    }

    public void markCombat(long nowMs) {
        this.lastCombatMs = nowMs;
    }

    public void markTpSource(TPSource source, long tick) {
        this.lastTpSource = source;
        this.lastTpSourceTick = tick;
    }

    public TPSource recentTpSource(long currentTick, int windowTicks) {
        // The window is inclusive. A source marked at tick 100 with windowTicks 20 is returned
        // through tick 120, and UNKNOWN from tick 121.
        if (currentTick - lastTpSourceTick <= windowTicks) {
            return lastTpSource;
        }
        return TPSource.UNKNOWN;
    }

    public void incrementPendingGrant(PracticeStat stat) {
        Integer current = pendingAddonGrants.get(stat);
        pendingAddonGrants.put(stat, Integer.valueOf(current == null ? 1 : current.intValue() + 1));
    }

    /**
     * All or nothing: with 3 pending and amount 2 it leaves 1 and returns true, and a second call
     * for 2 returns false and changes nothing.
     */
    public boolean consumePendingGrant(PracticeStat stat, int amount) {
        Integer current = pendingAddonGrants.get(stat);
        if (current == null || current.intValue() < amount) {
            return false;
        }

        int remaining = current.intValue() - amount;
        if (remaining <= 0) {
            // Removing the entry at zero means a stored count is never zero, and a missing stat
            // reads as nothing pending.
            pendingAddonGrants.remove(stat);
        } else {
            pendingAddonGrants.put(stat, Integer.valueOf(remaining));
        }
        return true;
    }

    public Integer getLastSeenMappedStat(PracticeStat stat) {
        return lastSeenMappedStats.get(stat);
    }

    public void setLastSeenMappedStat(PracticeStat stat, int value) {
        lastSeenMappedStats.put(stat, Integer.valueOf(value));
    }

    public Integer getLastSeenTp() {
        return lastSeenTp;
    }

    public void setLastSeenTp(Integer lastSeenTp) {
        this.lastSeenTp = lastSeenTp;
    }

    public Integer getLastSeenEnergy() {
        return lastSeenEnergy;
    }

    public void setLastSeenEnergy(Integer lastSeenEnergy) {
        this.lastSeenEnergy = lastSeenEnergy;
    }

    public Integer getLastSeenStamina() {
        return lastSeenStamina;
    }

    public void setLastSeenStamina(Integer lastSeenStamina) {
        this.lastSeenStamina = lastSeenStamina;
    }

    public boolean hasLastPosition() {
        return hasLastPosition;
    }

    public void setLastPosition(double lastPosX, double lastPosY, double lastPosZ) {
        this.lastPosX = lastPosX;
        this.lastPosY = lastPosY;
        this.lastPosZ = lastPosZ;
        this.hasLastPosition = true;
    }

    public double getLastPosX() {
        return lastPosX;
    }

    public double getLastPosY() {
        return lastPosY;
    }

    public double getLastPosZ() {
        return lastPosZ;
    }

    public double getWalkedDistanceBuffer() {
        return walkedDistanceBuffer;
    }

    public void setWalkedDistanceBuffer(double walkedDistanceBuffer) {
        this.walkedDistanceBuffer = Math.max(0.0D, walkedDistanceBuffer);
    }

    public double getFlownDistanceBuffer() {
        return flownDistanceBuffer;
    }

    public void setFlownDistanceBuffer(double flownDistanceBuffer) {
        this.flownDistanceBuffer = Math.max(0.0D, flownDistanceBuffer);
    }

    public boolean isCharacterTrackingInitialized() {
        return characterTrackingInitialized;
    }

    public int getEnergyReleaseChargeTicks() {
        return energyReleaseChargeTicks;
    }

    public void setEnergyReleaseChargeTicks(int energyReleaseChargeTicks) {
        this.energyReleaseChargeTicks = Math.max(0, energyReleaseChargeTicks);
    }

    public boolean isEnergyChargeHeld() {
        return energyChargeHeld;
    }

    public void setEnergyChargeHeld(boolean energyChargeHeld) {
        this.energyChargeHeld = energyChargeHeld;
    }

    public void setCharacterTrackingInitialized(boolean characterTrackingInitialized) {
        this.characterTrackingInitialized = characterTrackingInitialized;
    }

    // Rejects a repeat of the same event key within the same world tick.
    public boolean shouldProcessOffensiveEvent(long worldTick, String eventKey) {
        // Events without a key are always processed and do not overwrite the remembered key.
        if (eventKey == null || eventKey.isEmpty()) {
            return true;
        }
        // Only the last key is remembered, so keys A, B, A within one tick are all processed.
        if (lastOffensiveEventTick == worldTick && eventKey.equals(lastOffensiveEventKey)) {
            return false;
        }
        lastOffensiveEventTick = worldTick;
        lastOffensiveEventKey = eventKey;
        return true;
    }

    /**
     * Clears only the session trackers; practice XP, target history, pending grants and
     * lastCombatMs survive. Clearing practiceXpCapped also lets capped stats accept XP writes
     * again.
     */
    public void resetRuntimeTracking() {
        lastTpSourceTick = Long.MIN_VALUE;
        lastTpSource = TPSource.UNKNOWN;
        lastSeenTp = null;
        lastSeenEnergy = null;
        lastSeenStamina = null;
        lastSeenMappedStats.clear();
        lastPosX = 0.0D;
        lastPosY = 0.0D;
        lastPosZ = 0.0D;
        hasLastPosition = false;
        walkedDistanceBuffer = 0.0D;
        flownDistanceBuffer = 0.0D;
        energyReleaseChargeTicks = 0;
        energyChargeHeld = false;
        characterTrackingInitialized = false;
        lastOffensiveEventTick = Long.MIN_VALUE;
        lastOffensiveEventKey = null;
        // Pending addon grants are not cleared here and are never saved, so they persist only
        // while this object lives.
        practiceXpCapped.clear();
    }

    public NBTTagCompound save() {
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound xpTag = new NBTTagCompound();
        NBTTagCompound targetsTag = new NBTTagCompound();

        // Each practice stat's XP is stored as its own entry named by the stat key inside the
        // PracticeXp compound.
        for (Map.Entry<String, Double> entry : practiceXp.entrySet()) {
            xpTag.func_74780_a(entry.getKey(), entry.getValue().doubleValue());
        }

        for (Map.Entry<String, TargetHistory> entry : targetHistory.entrySet()) {
            NBTTagCompound targetTag = new NBTTagCompound();
            targetTag.func_74772_a("WindowStartMs", entry.getValue().windowStartMs);
            targetTag.func_74772_a("LastSeenMs", entry.getValue().lastSeenMs);
            targetTag.func_74768_a("Count", entry.getValue().count);
            // Each target becomes a nested compound named by its target key, holding its window
            // start, last-seen time and count.
            targetsTag.func_74782_a(entry.getKey(), targetTag);
        }

        tag.func_74782_a("PracticeXp", xpTag);
        tag.func_74782_a("TargetHistory", targetsTag);
        tag.func_74772_a("LastCombatMs", lastCombatMs);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load(NBTTagCompound tag) {
        // Both maps are emptied first, so keys absent from the tag do not outlive the load.
        // Runtime fields, capped flags and pending grants are left as they are.
        practiceXp.clear();
        targetHistory.clear();

        NBTTagCompound xpTag = tag.func_74775_l("PracticeXp");
        for (Iterator it = xpTag.func_150296_c().iterator(); it.hasNext();) {
            String key = String.valueOf(it.next());
            practiceXp.put(key, Double.valueOf(xpTag.func_74769_h(key)));
        }

        NBTTagCompound targetsTag = tag.func_74775_l("TargetHistory");
        for (Iterator it = targetsTag.func_150296_c().iterator(); it.hasNext();) {
            String key = String.valueOf(it.next());
            NBTTagCompound targetTag = targetsTag.func_74775_l(key);
            TargetHistory history = new TargetHistory(targetTag.func_74763_f("WindowStartMs"));
            history.lastSeenMs = targetTag.func_74763_f("LastSeenMs");
            history.count = targetTag.func_74762_e("Count");
            targetHistory.put(key, history);
        }

        lastCombatMs = tag.func_74763_f("LastCombatMs");
    }

    private void pruneTargets() {
        // After a load the map can hold far more than the limit. recordTargetAndGetMultiplier adds
        // at most one key per call, so normally one eviction is enough.
        if (targetHistory.size() <= MAX_TRACKED_TARGETS) {
            return;
        }

        long oldestSeen = Long.MAX_VALUE;
        String oldestKey = null;
        // Finds the least recently seen target. On a tie, the first entry in HashMap iteration
        // order is kept as the candidate.
        for (Map.Entry<String, TargetHistory> entry : targetHistory.entrySet()) {
            if (entry.getValue().lastSeenMs < oldestSeen) {
                oldestSeen = entry.getValue().lastSeenMs;
                oldestKey = entry.getKey();
            }
        }

        if (oldestKey != null) {
            targetHistory.remove(oldestKey);
        }

        if (targetHistory.size() > MAX_TRACKED_TARGETS) {
            // Fallback for a map still over the limit. It removes entries in HashMap iteration
            // order, which is unrelated to recency and can include the target just recorded.
            Iterator<String> iterator = targetHistory.keySet().iterator();
            while (targetHistory.size() > MAX_TRACKED_TARGETS && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    /**
     * Hit count for one target within its current window, plus the window start and the time of
     * the last hit.
     */
    private static class TargetHistory {

        private long windowStartMs;
        private long lastSeenMs;
        private int count;

        private TargetHistory(long nowMs) {
            this.windowStartMs = nowMs;
            this.lastSeenMs = nowMs;
        }
    }
}
