/*
 * Turns what a player does into practice XP for PracticeStat values and, once enough XP builds up,
 * buys attribute points through DbcReflectionBridge. The attack, hurt and death hooks send
 * offensive XP to STR or WIL, depending on how the damage is classified, and defensive XP to CON
 * and DEX. The per-tick handler compares live energy, stamina, position, mapped attributes and
 * training points against baselines kept in OrganicProgressionData. Every gain goes through award,
 * which applies multipliers and caps, adds derived MND XP, runs processLevelUps and syncs the data
 * to the client. The tick steps run in a fixed order: baselines are seeded before any comparison,
 * and enforceManualPurchases reads lastSeenTp before trackTrainingPoints overwrites it.
 */
package com.norlevex.dbcorganicprogression.event;

import com.norlevex.dbcorganicprogression.DBCOrganicProgression;
import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionData;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionProperties;
import com.norlevex.dbcorganicprogression.dbc.DbcReflectionBridge;
import com.norlevex.dbcorganicprogression.network.OrganicProgressionNetwork;
import com.norlevex.dbcorganicprogression.progression.PracticeProgressionMath;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;
import com.norlevex.dbcorganicprogression.progression.TPSource;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.passive.EntityAnimal;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.FoodStats;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Has no instance fields, so nothing is carried between events except per-player
 * OrganicProgressionData and the static reflection cache below.
 */
public class OrganicProgressionEvents {
    /**
     * Each point of stamina or energy lost between two ticks yields 0.10 base XP: a drop from 500
     * to 460 energy gives 40 * 0.10 = 4.0 SPI base XP before multipliers.
     */
    private static final double STAMINA_TO_CON_XP = 0.10D;
    private static final double ENERGY_TO_SPI_XP = 0.10D;
    /**
     * Base XP per point of effective damage, dealt (offensive) or taken (defensive); the defensive
     * rate is two thirds of the offensive one.
     */
    private static final double OFFENSIVE_DAMAGE_XP_PER_HEALTH = 0.015D;
    private static final double DEFENSIVE_DAMAGE_XP_PER_HEALTH = 0.010D;
    /**
     * Blocks of horizontal distance banked before walking or flight turns into DEX XP; only whole
     * intervals convert, so 30 blocks walked converts 24 and keeps 6 in the buffer.
     */
    private static final double WALK_DISTANCE_INTERVAL = 12.0D;
    private static final double FLIGHT_DISTANCE_INTERVAL = 10.0D;
    /**
     * A per-tick horizontal move shorter than this earns nothing, and because the stored position
     * is still updated, such tiny moves never add up.
     */
    private static final double MIN_MOVEMENT_DELTA = 0.01D;
    /**
     * Cached handle to the FoodStats exhaustion field, shared by all players.
     * triedFoodExhaustionField makes the lookup run at most once, even when it fails and leaves
     * the handle null.
     */
    private static Field foodExhaustionField;
    private static boolean triedFoodExhaustionField;

    @SubscribeEvent
    public void onEntityConstructing(EntityEvent.EntityConstructing event) {
        // Registers progression properties for each player entity as it is constructed; other
        // entities are skipped.
        if (event.entity instanceof EntityPlayer) {
            OrganicProgressionProperties.register((EntityPlayer) event.entity);
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // On clone, the old entity's data is copied into the new one by passing save() output to
        // load(). Runtime tracking is then reset, so comparisons start over on the new entity.
        OrganicProgressionData oldData = OrganicProgressionProperties.get(event.original);
        OrganicProgressionData newData = OrganicProgressionProperties.get(event.entityPlayer);
        if (oldData == null || newData == null) {
            return;
        }

        newData.load(oldData.save());
        // Without this reset, baselines taken from the old entity would be compared against the
        // new entity's live values.
        newData.resetRuntimeTracking();
    }

    @SubscribeEvent
    public void onPlayerLogin(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            OrganicProgressionData data = OrganicProgressionProperties.get(event.player);
            if (data != null) {
                // Tracking is reset before the sync, so the client receives the data as it stands
                // after the reset; the debug line below prints missing DBC values as "null"
                // through safeInt.
                data.resetRuntimeTracking();
                OrganicProgressionNetwork.syncTo((EntityPlayerMP) event.player, data);
            }
            DBCOrganicProgression.LOGGER.info("Player login runtimeBuild={} player={}", DBCOrganicProgression.runtimeBuildMarker(), event.player.func_70005_c_());
            debug((EntityPlayerMP) event.player, "login build=" + DBCOrganicProgression.runtimeBuildMarker()
                + " loaded=true"
                + " character=" + DbcReflectionBridge.hasCreatedCharacter(event.player)
                + " tp=" + safeInt(DbcReflectionBridge.getTrainingPoints(event.player))
                + " body=" + safeInt(DbcReflectionBridge.getCurrentBody(event.player))
                + " energy=" + safeInt(DbcReflectionBridge.getCurrentEnergy(event.player))
                + " stamina=" + safeInt(DbcReflectionBridge.getCurrentStamina(event.player)));
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // Hits with no positive damage are dropped before any XP or combat marking. The same hit
        // can reach both this hook and onLivingHurt; handleOffensiveCombat passes the same key and
        // world time to shouldProcessOffensiveEvent, which decides whether the repeat is
        // processed.
        if (event.entityLiving.field_70170_p.field_72995_K || event.ammount <= 0.0F) {
            return;
        }
        handleOffensiveCombat("attack", event.entityLiving, event.source, event.ammount, true);
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.entityLiving.field_70170_p.field_72995_K || event.ammount <= 0.0F) {
            return;
        }

        EntityLivingBase target = event.entityLiving;
        DamageSource source = event.source;
        Entity attackerEntity = source.func_76346_g();

        // Offensive handling runs first, for whoever dealt the damage. The defensive part below
        // needs a player victim hit by a different living entity.
        handleOffensiveCombat("hurt", target, source, event.ammount, false);

        if (!(target instanceof EntityPlayerMP) || attackerEntity == null
            || !(attackerEntity instanceof EntityLivingBase) || attackerEntity == target) {
            return;
        }

        EntityPlayerMP victim = (EntityPlayerMP) target;
        OrganicProgressionData data = OrganicProgressionProperties.get(victim);
        if (data != null) {
            // The victim is marked as in combat even when the computed defensive XP turns out to
            // be zero.
            data.markCombat(System.currentTimeMillis());
        }

        // The attacker fills the target role of practiceDamageXp, so the damage cap uses the
        // attacker's func_110143_aJ value and the target-kind multipliers judge the attacker.
        // Example: 4 damage gives 4 * 0.010 = 0.04 CON base XP and, with a share of 0.5, 0.02 DEX.
        double defensiveBaseXp = defensiveDamageXp(victim, (EntityLivingBase) attackerEntity, event.ammount);
        double dexShare = DbcReflectionBridge.isActiveDefense(victim)
            ? OrganicProgressionConfig.dexActiveDefenseShare
            : OrganicProgressionConfig.dexPassiveDefenseShare;
        // Both gains go through one award call, so the repeated-target multiplier for this
        // attacker is recorded once and applied to both.
        award(victim, (EntityLivingBase) attackerEntity,
            gain(PracticeStat.CON, defensiveBaseXp),
            gain(PracticeStat.DEX, defensiveBaseXp * dexShare));
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.entityLiving.field_70170_p.field_72995_K) {
            return;
        }

        DamageSource source = event.source;
        // The death hook has no damage amount of its own, so it uses one tenth of func_110138_aP,
        // at least 1: a value of 40 gives 4, and 5 gives 0.5, which is raised to 1.
        handleOffensiveCombat("death", event.entityLiving, source,
            Math.max(1.0F, event.entityLiving.func_110138_aP() * 0.1F), true);

        // The kill is stamped with the func_82737_E clock, the same clock trackTrainingPoints
        // reads when it checks the source window.
        if (source != null && source.func_76346_g() instanceof EntityPlayerMP) {
            EntityPlayerMP killer = (EntityPlayerMP) source.func_76346_g();
            OrganicProgressionData data = OrganicProgressionProperties.get(killer);
            if (data != null) {
                data.markTpSource(TPSource.COMBAT_KILL, killer.field_70170_p.func_82737_E());
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only for EntityPlayerMP players.
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K || !(event.player instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        OrganicProgressionData data = OrganicProgressionProperties.get(player);
        if (data == null) {
            return;
        }

        // Hunger upkeep runs before the character check, so it also applies to players who have no
        // DBC character yet.
        maintainHunger(player);

        if (!DbcReflectionBridge.hasCreatedCharacter(player)) {
            // Tracking is reset on every tick without a character, so the baselines are seeded
            // from scratch once a character exists.
            data.resetRuntimeTracking();
            return;
        }

        // Baselines must exist before the later steps compare against them; without this, the
        // first tick could read whole TP or stat values as fresh gains.
        ensureCharacterTrackingInitialized(player, data);
        trackSpentResources(player, data);
        trackEnergyReleaseCharging(player, data);
        trackMovement(player, data);
        enforceManualPurchases(player, data);
        // After a refund in enforceManualPurchases, live TP is back at the baseline, so this step
        // sees no delta. After a surcharge, the baseline was already lowered, so the surcharge is
        // not read as a gain or a loss.
        trackTrainingPoints(player, data);
    }

    /**
     * Seeds every baseline once per tracking cycle from live values, so the first real comparison
     * measures only change. The buffers are cleared so stale partial distance is not converted.
     */
    private static void ensureCharacterTrackingInitialized(EntityPlayerMP player, OrganicProgressionData data) {
        if (data.isCharacterTrackingInitialized()) {
            return;
        }

        data.setLastSeenTp(DbcReflectionBridge.getTrainingPoints(player));
        data.setLastSeenEnergy(DbcReflectionBridge.getCurrentEnergy(player));
        data.setLastSeenStamina(DbcReflectionBridge.getCurrentStamina(player));
        for (PracticeStat stat : PracticeStat.values()) {
            Integer current = DbcReflectionBridge.getMappedAttributeValue(player, stat);
            // Stats that read as null are not seeded here; enforceManualPurchases seeds them later
            // without treating that first value as a rise.
            if (current != null) {
                data.setLastSeenMappedStat(stat, current);
            }
        }
        data.setLastPosition(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        data.setWalkedDistanceBuffer(0.0D);
        data.setFlownDistanceBuffer(0.0D);
        data.setCharacterTrackingInitialized(true);
        // Syncs once at bootstrap, so the client sees the freshly seeded state.
        OrganicProgressionNetwork.syncTo(player, data);
        debug(player, "character bootstrap completed");
    }

    /**
     * Gives STR or WIL XP to a player who damaged target. markCombat and markTpSource run before
     * the dedupe and classification checks, so a hit that earns no XP still counts as combat and
     * as a COMBAT_HIT TP source.
     */
    private static void handleOffensiveCombat(String hook, EntityLivingBase target, DamageSource source, float amount, boolean fallbackOnly) {
        if (target == null || source == null) {
            return;
        }

        Entity attackerEntity = source.func_76346_g();
        // Only player attackers earn offensive XP, and damage a player deals to themselves is
        // ignored.
        if (!(attackerEntity instanceof EntityPlayerMP) || attackerEntity == target) {
            return;
        }

        EntityPlayerMP attacker = (EntityPlayerMP) attackerEntity;
        OrganicProgressionData data = OrganicProgressionProperties.get(attacker);
        if (data == null) {
            debug(attacker, hook + " ignored reason=noData " + describeDamageContext(source, attackerEntity, source.func_76364_f(), target, amount));
            return;
        }

        data.markCombat(System.currentTimeMillis());
        data.markTpSource(TPSource.COMBAT_HIT, attacker.field_70170_p.func_82737_E());

        Entity directEntity = source.func_76364_f();
        // The key holds no damage amount, so the attack and hurt events for one hit produce the
        // same key.
        String eventKey = offensiveEventKey(source, attackerEntity, directEntity, target);
        if (!data.shouldProcessOffensiveEvent(attacker.field_70170_p.func_82737_E(), eventKey)) {
            debug(attacker, hook + " ignored reason=dedupe key=" + eventKey);
            return;
        }

        boolean kiDamage = isKiDamage(source, directEntity);
        // Ki is tested first, and melee only when the damage is not ki, so a hit is never both.
        boolean meleeDamage = !kiDamage && isPlayerMeleeDamage(source, attacker, directEntity);

        debug(attacker, hook
            + " " + describeDamageContext(source, attackerEntity, directEntity, target, amount)
            + " ki=" + kiDamage
            + " melee=" + meleeDamage
            + " fallbackOnly=" + fallbackOnly
            + " targetKind=" + targetKind(target));

        if (!kiDamage && !meleeDamage) {
            debug(attacker, hook + " ignored reason=classification " + describeDamageContext(source, attackerEntity, directEntity, target, amount));
            return;
        }

        // Non-death calls marked fallbackOnly stop here when they carry no positive damage.
        if (fallbackOnly && !"death".equals(hook) && amount <= 0.0F) {
            debug(attacker, hook + " ignored reason=noDamageFallback");
            return;
        }

        // Example: 3 damage to a target at full health gives 3 * 0.015 = 0.045 base XP. In award,
        // minAmount raises STR or WIL to at least 1 before the per-award cap applies.
        double damageXp = offensiveDamageXp(attacker, target, amount);
        if (kiDamage) {
            award(attacker, target, gain(PracticeStat.WIL, damageXp));
        } else {
            award(attacker, target, gain(PracticeStat.STR, damageXp));
        }
    }

    private static void maintainHunger(EntityPlayerMP player) {
        // While keepHungerFull is set, this runs every tick and writes 20 through func_75114_a and
        // func_75119_b, then clears exhaustion. If the reflected field could not be found, the
        // first two writes still happen.
        if (!OrganicProgressionConfig.keepHungerFull) {
            return;
        }

        FoodStats foodStats = player.func_71024_bL();
        if (foodStats == null) {
            return;
        }

        foodStats.func_75114_a(20);
        foodStats.func_75119_b(20.0F);
        clearFoodExhaustion(foodStats);
    }

    private static void clearFoodExhaustion(FoodStats foodStats) {
        Field exhaustionField = getFoodExhaustionField();
        if (exhaustionField == null) {
            return;
        }

        try {
            // Any failure to write is swallowed, which leaves exhaustion as it was.
            exhaustionField.setFloat(foodStats, 0.0F);
        } catch (Throwable ignored) {
        }
    }

    private static Field getFoodExhaustionField() {
        if (triedFoodExhaustionField) {
            return foodExhaustionField;
        }

        // The flag is set before the attempt, so a failed lookup is not retried on every tick.
        triedFoodExhaustionField = true;
        try {
            // Two names are tried in order, and the first one found is kept.
            foodExhaustionField = FoodStats.class.getDeclaredField("foodExhaustionLevel");
        } catch (Throwable ignored) {
            try {
                foodExhaustionField = FoodStats.class.getDeclaredField("field_75126_c");
            } catch (Throwable ignoredAgain) {
                foodExhaustionField = null;
            }
        }

        if (foodExhaustionField != null) {
            // getDeclaredField can return a non-public field, so access is opened before setFloat
            // uses it.
            foodExhaustionField.setAccessible(true);
        }
        return foodExhaustionField;
    }

    /**
     * Only decreases award XP; an increase, or a first reading with no baseline, just moves the
     * baseline. A null reading leaves the baseline unchanged. No target is passed, so no
     * repeated-target penalty applies.
     */
    private static void trackSpentResources(EntityPlayerMP player, OrganicProgressionData data) {
        Integer currentEnergy = DbcReflectionBridge.getCurrentEnergy(player);
        if (currentEnergy != null) {
            Integer previousEnergy = data.getLastSeenEnergy();
            if (previousEnergy != null && previousEnergy > currentEnergy) {
                award(player, null, gain(PracticeStat.SPI, (previousEnergy - currentEnergy) * ENERGY_TO_SPI_XP));
            }
            data.setLastSeenEnergy(currentEnergy);
        }

        Integer currentStamina = DbcReflectionBridge.getCurrentStamina(player);
        if (currentStamina != null) {
            Integer previousStamina = data.getLastSeenStamina();
            if (previousStamina != null && previousStamina > currentStamina) {
                award(player, null, gain(PracticeStat.CON, (previousStamina - currentStamina) * STAMINA_TO_CON_XP));
            }
            data.setLastSeenStamina(currentStamina);
        }
    }

    /**
     * While the charge is held and energy is below max, counts held ticks and restores ceil(max *
     * kiChargeRecoverPercent) energy for each full interval. With max 1000, 0.02 and an interval
     * of 20, every 20 held ticks add 20 energy, stopping at max.
     */
    private static void trackEnergyReleaseCharging(EntityPlayerMP player, OrganicProgressionData data) {
        if (!OrganicProgressionConfig.kiChargeEnabled) {
            data.setEnergyReleaseChargeTicks(0);
            return;
        }

        if (!data.isEnergyChargeHeld()) {
            data.setEnergyReleaseChargeTicks(0);
            return;
        }

        Integer currentEnergy = DbcReflectionBridge.getCurrentEnergy(player);
        Integer maxEnergy = DbcReflectionBridge.getMaxEnergy();
        // Full energy or a missing reading resets the counter, so charging starts again from zero
        // once energy drops.
        if (currentEnergy == null || maxEnergy == null || maxEnergy <= 0 || currentEnergy >= maxEnergy) {
            data.setEnergyReleaseChargeTicks(0);
            return;
        }

        int chargedTicks = data.getEnergyReleaseChargeTicks() + 1;
        // Clamped to at least 1, so the division and modulo below can never divide by zero.
        int interval = Math.max(1, OrganicProgressionConfig.kiChargeIntervalTicks);
        if (chargedTicks < interval) {
            data.setEnergyReleaseChargeTicks(chargedTicks);
            // The hold message is sent only on the first counted tick of a charge, not on every
            // tick.
            if (OrganicProgressionConfig.debugChat && chargedTicks == 1) {
                debug(player, "kiCharge hold detected energy=" + safeInt(currentEnergy) + " maxEnergy=" + safeInt(maxEnergy));
            }
            return;
        }

        int pulses = chargedTicks / interval;
        int remainingTicks = chargedTicks % interval;
        int recoveredEnergy = 0;
        int liveEnergy = currentEnergy;
        int maxEnergyValue = maxEnergy;
        int recoverAmountPerPulse = (int) Math.ceil(maxEnergyValue * OrganicProgressionConfig.kiChargeRecoverPercent);
        // A percentage that rounds to no recovery still stores the leftover ticks.
        if (recoverAmountPerPulse <= 0) {
            data.setEnergyReleaseChargeTicks(remainingTicks);
            return;
        }

        // Stops as soon as energy reaches max, so pulses beyond that recover nothing.
        for (int pulse = 0; pulse < pulses && liveEnergy < maxEnergyValue; pulse++) {
            int nextEnergy = Math.min(maxEnergyValue, liveEnergy + recoverAmountPerPulse);
            recoveredEnergy += nextEnergy - liveEnergy;
            liveEnergy = nextEnergy;
        }

        if (recoveredEnergy > 0) {
            DbcReflectionBridge.setCurrentEnergy(player, liveEnergy);
            // The baseline follows the recovered value, so an energy drop on the next tick is
            // measured from the raised level and can still earn SPI XP.
            data.setLastSeenEnergy(liveEnergy);
            debug(player, "kiCharge recovered=" + recoveredEnergy + " energyNow=" + liveEnergy + " maxEnergy=" + maxEnergyValue);
        }

        data.setEnergyReleaseChargeTicks(remainingTicks);
    }

    /**
     * Measures only horizontal movement; Y is stored but never compared. Any position change
     * counts, whatever caused it.
     */
    private static void trackMovement(EntityPlayerMP player, OrganicProgressionData data) {
        if (!data.hasLastPosition()) {
            // The first call only seeds a position, since there is nothing to compare against yet.
            data.setLastPosition(player.field_70165_t, player.field_70163_u, player.field_70161_v);
            return;
        }

        double deltaX = player.field_70165_t - data.getLastPosX();
        double deltaZ = player.field_70161_v - data.getLastPosZ();
        double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        data.setLastPosition(player.field_70165_t, player.field_70163_u, player.field_70161_v);

        if (horizontalDistance < MIN_MOVEMENT_DELTA) {
            return;
        }

        // Flight takes precedence over walking. Movement that is neither flight nor on the ground
        // updates the position but adds to no buffer.
        if (DbcReflectionBridge.isFlightActive(player)) {
            // Example: a buffer of 7 plus 5 blocks gives 12; 10 convert into DEX XP at
            // dexFlightGainPerBlock per block, and 2 stay banked.
            double buffered = data.getFlownDistanceBuffer() + horizontalDistance;
            double converted = consumeMovement(buffered, FLIGHT_DISTANCE_INTERVAL);
            data.setFlownDistanceBuffer(buffered - converted);
            if (converted > 0.0D) {
                award(player, null, gain(PracticeStat.DEX, converted * OrganicProgressionConfig.dexFlightGainPerBlock));
            }
            return;
        }

        if (player.field_70122_E) {
            double buffered = data.getWalkedDistanceBuffer() + horizontalDistance;
            double converted = consumeMovement(buffered, WALK_DISTANCE_INTERVAL);
            data.setWalkedDistanceBuffer(buffered - converted);
            if (converted > 0.0D) {
                award(player, null, gain(PracticeStat.DEX, converted * OrganicProgressionConfig.dexWalkGainPerBlock));
            }
        }
    }

    /**
     * Counts only TP increases since the last tick. The baseline is updated before the delta
     * check, so a decrease just moves it. Gains with no combat or punch-machine source inside the
     * window are left untouched.
     */
    private static void trackTrainingPoints(EntityPlayerMP player, OrganicProgressionData data) {
        Integer currentTp = DbcReflectionBridge.getTrainingPoints(player);
        if (currentTp == null) {
            return;
        }

        Integer previousTp = data.getLastSeenTp();
        data.setLastSeenTp(currentTp);
        if (previousTp == null) {
            return;
        }

        int delta = currentTp - previousTp;
        if (delta <= 0) {
            return;
        }

        TPSource source = data.recentTpSource(player.field_70170_p.func_82737_E(), OrganicProgressionConfig.tpSourceWindowTicks);
        if (source == TPSource.COMBAT_HIT || source == TPSource.COMBAT_KILL || source == TPSource.PUNCH_MACHINE) {
            double multiplier = OrganicProgressionConfig.naturalCombatTpMultiplier;
            // Example: a gain of 10 with a multiplier of 0.5 keeps 5, and adjustTrainingPoints(-5)
            // removes the rest. A multiplier of 0 or less removes the whole gain; any positive
            // multiplier keeps at least 1.
            int adjusted = multiplier <= 0.0D ? 0 : Math.max(1, (int) Math.round(delta * multiplier));
            // The baseline takes the adjusted balance, so the adjustment is never read as a new
            // gain on a later tick.
            DbcReflectionBridge.adjustTrainingPoints(player, adjusted - delta);
            data.setLastSeenTp(previousTp + adjusted);
        }
    }

    /**
     * For each stat whose mapped value rose since the last tick, a rise that consumePendingGrant
     * accepts counts as a practice grant from processLevelUps. Any other rise counts as a manual
     * purchase: it is reverted with a TP refund when purchases are disabled, or surcharged when
     * the cost multiplier is above 1.
     */
    private static void enforceManualPurchases(EntityPlayerMP player, OrganicProgressionData data) {
        // Read before the loop, while lastSeenTp still holds the previous tick's value.
        // enforceManualPurchases runs before trackTrainingPoints, so previousTp minus the live TP
        // is what was spent since then, or since the last extra charge in this loop.
        Integer previousTp = data.getLastSeenTp();

        for (PracticeStat stat : PracticeStat.values()) {
            Integer current = DbcReflectionBridge.getMappedAttributeValue(player, stat);
            if (current == null) {
                continue;
            }

            Integer previous = data.getLastSeenMappedStat(stat);
            // The baseline takes the current value before any check, so an accepted rise or a drop
            // is not seen again on the next tick.
            data.setLastSeenMappedStat(stat, current);
            if (previous == null || current <= previous) {
                continue;
            }

            int increase = current - previous;
            // processLevelUps raises the pending grant before it grants a point, so its own rises
            // end here and are never reverted or charged.
            if (data.consumePendingGrant(stat, increase)) {
                continue;
            }

            if (!OrganicProgressionConfig.manualAttributeTpPurchasesEnabled) {
                DbcReflectionBridge.revertManualIncrease(player, stat, previous);
                Integer liveTp = DbcReflectionBridge.getTrainingPoints(player);
                if (previousTp != null && liveTp != null) {
                    // Example: previousTp 100 and live TP 80 refund 20. A second reverted stat in
                    // the same tick finds live TP already back at previousTp once the refund has
                    // landed, and refunds nothing more.
                    int tpSpent = Math.max(0, previousTp - liveTp);
                    if (tpSpent > 0) {
                        DbcReflectionBridge.adjustTrainingPoints(player, tpSpent);
                    }
                }
                player.func_145747_a(new ChatComponentText("[Organic Progression] Manual DBC attribute purchases are disabled."));
                // The baseline goes back to the reverted value, so it matches the attribute after
                // the revert.
                data.setLastSeenMappedStat(stat, previous);
            } else if (OrganicProgressionConfig.attributeTpCostMultiplier > 1.0D) {
                Integer liveTp = DbcReflectionBridge.getTrainingPoints(player);
                if (previousTp != null && liveTp != null && previousTp > liveTp) {
                    int spent = previousTp - liveTp;
                    // Example: 30 TP spent with a multiplier of 1.5 gives ceil(30 * 0.5) = 15
                    // extra, so live TP drops to liveTp - 15 and the baseline follows it.
                    int extra = (int) Math.ceil(spent * (OrganicProgressionConfig.attributeTpCostMultiplier - 1.0D));
                    DbcReflectionBridge.adjustTrainingPoints(player, -extra);
                    player.func_145747_a(new ChatComponentText("[Organic Progression] Extra TP cost applied: " + extra));
                    data.setLastSeenTp(liveTp - extra);
                    previousTp = liveTp - extra;
                }
            }
        }
    }

    /**
     * Scales each gain and caps it per stat, sums the gains per stat together with derived MND XP,
     * adds the totals to practice XP, runs level-ups and syncs once. Nothing is granted when
     * progression is off, the gains are empty, the flag logged as creative is set, there is no
     * character or there is no data.
     */
    private static void award(EntityPlayerMP player, EntityLivingBase repeatedTarget, PracticeGain... gains) {
        if (!OrganicProgressionConfig.useBasedProgressionEnabled || gains == null || gains.length == 0 || player.field_71075_bZ.field_75098_d) {
            debug(player, "award skipped enabled=" + OrganicProgressionConfig.useBasedProgressionEnabled
                + " gains=" + (gains == null ? "null" : gains.length)
                + " creative=" + player.field_71075_bZ.field_75098_d);
            return;
        }
        if (!DbcReflectionBridge.hasCreatedCharacter(player)) {
            debug(player, "award skipped reason=noCharacter");
            return;
        }

        OrganicProgressionData data = OrganicProgressionProperties.get(player);
        if (data == null) {
            debug(player, "award skipped reason=noData");
            return;
        }

        double repeatedTargetMultiplier = 1.0D;
        // One multiplier is recorded for each award call, keyed by the target's func_110124_au
        // string, and it applies to every gain in the call.
        if (OrganicProgressionConfig.repeatedTargetPenalty && repeatedTarget != null) {
            repeatedTargetMultiplier = data.recordTargetAndGetMultiplier(
                repeatedTarget.func_110124_au().toString(),
                System.currentTimeMillis(),
                OrganicProgressionConfig.repeatTargetWindowSeconds,
                OrganicProgressionConfig.repeatTargetSoftCap,
                OrganicProgressionConfig.repeatTargetHardCap,
                OrganicProgressionConfig.repeatTargetSoftMultiplier,
                OrganicProgressionConfig.repeatTargetHardMultiplier
            );
        }

        EnumMap<PracticeStat, Double> granted = new EnumMap<PracticeStat, Double>(PracticeStat.class);
        for (PracticeGain gain : gains) {
            if (gain == null || gain.baseXp <= 0.0D) {
                continue;
            }
            // Example: base 0.045 with all multipliers at 1 gives 0.045, which minAmount raises to
            // 1.0 for STR or WIL; other stats keep the small value.
            double finalXp = gain.baseXp
                * repeatedTargetMultiplier
                * OrganicProgressionConfig.practiceXpMultiplier
                * statMultiplier(gain.stat)
                * carriedWeightMultiplier(gain.stat);
            finalXp = minAmount(gain.stat, finalXp);
            // Cap a single award at 15% of the XP required for the next point
            Integer currentMapped = DbcReflectionBridge.getMappedAttributeValue(player, gain.stat);
            if (currentMapped != null) {
                // If requiredXp returned 200 for the current value, one award could add at most 30
                // XP to this stat.
                double maxAwardXp = PracticeProgressionMath.requiredXp(currentMapped) * 0.15D;
                if (finalXp > maxAwardXp) {
                    finalXp = maxAwardXp;
                }
            }
            if (finalXp <= 0.0D) {
                continue;
            }
            // Gains for the same stat within one call are summed, not overwritten.
            accumulate(granted, gain.stat, finalXp);
            // MND comes from each stat's final, capped XP and is scaled only by
            // mndPracticeMultiplier; derivedMindXp returns 0 for MND, so MND gains never feed more
            // MND.
            double derivedMindXp = derivedMindXp(gain.stat, finalXp);
            if (derivedMindXp > 0.0D) {
                accumulate(granted, PracticeStat.MND, derivedMindXp * OrganicProgressionConfig.mndPracticeMultiplier);
            }
        }

        if (granted.isEmpty()) {
            debug(player, "award skipped reason=emptyGrant target=" + describeEntity(repeatedTarget));
            return;
        }

        // Stats are processed in enum declaration order, so level-ups happen in that order within
        // one award.
        for (PracticeStat stat : PracticeStat.values()) {
            Double amount = granted.get(stat);
            if (amount == null || amount <= 0.0D) {
                continue;
            }
            debug(player, "award grant stat=" + stat.key() + " amount=" + fmt(amount) + " practiceBefore=" + fmt(data.getPracticeXp(stat)));
            data.addPracticeXp(stat, amount);
            debug(player, "award applied stat=" + stat.key() + " practiceAfter=" + fmt(data.getPracticeXp(stat)));
            processLevelUps(player, data, stat);
        }

        OrganicProgressionNetwork.syncTo(player, data);
    }

    /**
     * Spends practice XP on as many points as it covers, re-reading the mapped value after each
     * point so the cost follows the new value. It stops when the value is missing, the stat is
     * capped or at maxAttributeValue, XP is short, or a grant fails.
     */
    private static void processLevelUps(EntityPlayerMP player, OrganicProgressionData data, PracticeStat stat) {
        while (true) {
            Integer currentMapped = DbcReflectionBridge.getMappedAttributeValue(player, stat);
            if (currentMapped == null || data.isPracticeXpCapped(stat)) {
                debug(player, "levelUp stop stat=" + stat.key() + " mapped=" + safeInt(currentMapped)
                    + " capped=" + data.isPracticeXpCapped(stat));
                return;
            }
            if (currentMapped >= OrganicProgressionConfig.maxAttributeValue) {
                if (!data.isPracticeXpCapped(stat)) {
                    player.func_145747_a(new ChatComponentText(
                        "Practice capped for " + stat.mappedAttributeName() + " at " + currentMapped +
                            " due to maxAttributeValue config. Consider setting maximumMappedToLevel=true for this stat to allow progression beyond the cap."
                    ));
                    // On reaching the configured max, XP is zeroed and the stat is marked capped,
                    // so the isPracticeXpCapped check above ends later calls at once.
                    data.setPracticeXp(stat, 0.0D);
                    data.markPracticeXpCapped(stat);
                }
                debug(player, "levelUp stop stat=" + stat.key() + " reason=maxAttribute current=" + currentMapped
                    + " configMax=" + OrganicProgressionConfig.maxAttributeValue);
                return;
            }

            int required = PracticeProgressionMath.requiredXp(currentMapped);
            if (data.getPracticeXp(stat) < required) {
                debug(player, "levelUp wait stat=" + stat.key() + " mapped=" + currentMapped
                    + " required=" + required + " currentXp=" + fmt(data.getPracticeXp(stat)));
                return;
            }

            // Current body, stamina and energy are captured before the grant and written back
            // after it succeeds, so any values the grant changed return to their earlier numbers.
            Integer previousBody = DbcReflectionBridge.getCurrentBody(player);
            Integer previousStamina = DbcReflectionBridge.getCurrentStamina(player);
            Integer previousEnergy = DbcReflectionBridge.getCurrentEnergy(player);

            data.consumePracticeXp(stat, required);
            // XP is spent and a pending grant is raised before granting, so enforceManualPurchases
            // accepts the rise on the next tick; on failure, both steps are undone and the loop
            // stops.
            data.incrementPendingGrant(stat);
            debug(player, "levelUp attempt stat=" + stat.key() + " mappedBefore=" + currentMapped
                + " cost=" + required + " remainingXp=" + fmt(data.getPracticeXp(stat)));
            boolean granted = DbcReflectionBridge.grantAttributePoint(player, stat);
            if (!granted) {
                data.addPracticeXp(stat, required);
                data.consumePendingGrant(stat, 1);
                debug(player, "levelUp failed stat=" + stat.key() + " mappedBefore=" + currentMapped
                    + " restoredXp=" + fmt(data.getPracticeXp(stat)));
                return;
            }

            restoreCurrentResources(player, previousBody, previousStamina, previousEnergy);
            Integer refreshed = DbcReflectionBridge.getMappedAttributeValue(player, stat);
            // If the value cannot be re-read, the message assumes a rise of one.
            int newValue = refreshed == null ? currentMapped + 1 : refreshed;
            player.func_145747_a(new ChatComponentText(
                "Practice increased " + stat.mappedAttributeName() + " to " + newValue
            ));
            debug(player, "levelUp stat=" + stat.key() + " mapped=" + stat.mappedAttributeName() + " newValue=" + newValue);
        }
    }

    private static double offensiveDamageXp(EntityPlayer player, EntityLivingBase target, float damage) {
        return practiceDamageXp(player, target, damage, OFFENSIVE_DAMAGE_XP_PER_HEALTH);
    }

    private static double defensiveDamageXp(EntityPlayer player, EntityLivingBase target, float damage) {
        return practiceDamageXp(player, target, damage, DEFENSIVE_DAMAGE_XP_PER_HEALTH);
    }

    private static double practiceDamageXp(EntityPlayer player, EntityLivingBase target, float damage, double xpPerHealth) {
        // Damage is limited to the target's current health, and negatives become zero.
        // Example: 8 damage against 3 gives 3 * 0.015 = 0.045 offensive XP before multipliers.
        double effectiveDamage = Math.min(Math.max(0.0F, damage), Math.max(0.0F, target.func_110143_aJ()));
        if (effectiveDamage <= 0.0D || xpPerHealth <= 0.0D) {
            return 0.0D;
        }

        double multiplier = 1.0D;
        // The raw damage, not the capped value, decides the low-damage penalty.
        if (damage < 0.5F) {
            multiplier *= OrganicProgressionConfig.lowDamagePracticeMultiplier;
        }
        // Only the first matching kind applies: shadow dummy, then protected NPC, then animal. The
        // no-risk multiplier stacks on top of it.
        if (DbcReflectionBridge.isShadowDummy(target)) {
            multiplier *= OrganicProgressionConfig.shadowDummyPracticeMultiplier;
        } else if (DbcReflectionBridge.isProtectedNpc(target)) {
            multiplier *= OrganicProgressionConfig.villagerPracticeMultiplier;
        } else if (target instanceof EntityAnimal) {
            multiplier *= OrganicProgressionConfig.passiveAnimalPracticeMultiplier;
        }
        if (isNoRiskTarget(player, target)) {
            multiplier *= OrganicProgressionConfig.noRiskPracticeMultiplier;
        }
        return effectiveDamage * xpPerHealth * multiplier;
    }

    /**
     * Damage counts as melee unless its type looks like non-melee. A separate direct entity, such
     * as a projectile, counts as melee only if its class name avoids projectile words and either
     * the type reads as physical or the class name lacks "magic".
     */
    private static boolean isPlayerMeleeDamage(DamageSource source, EntityPlayerMP attacker, Entity directEntity) {
        if (source == null || attacker == null) {
            return false;
        }

        String damageType = source.field_76373_n == null ? "" : source.field_76373_n.toLowerCase(Locale.ROOT);
        if (isObviousNonMeleeDamageType(damageType)) {
            return false;
        }

        if (directEntity != null && directEntity != attacker) {
            String entityName = directEntity.getClass().getName().toLowerCase(Locale.ROOT);
            if (entityName.contains("arrow")
                || entityName.contains("projectile")
                || entityName.contains("bullet")
                || entityName.contains("blast")
                || entityName.contains("wave")
                || entityName.contains("energy")
                || entityName.contains("fireball")) {
                return false;
            }
            if ("player".equals(damageType) || damageType.contains("melee") || damageType.contains("punch") || damageType.contains("physical") || damageType.contains("combat")) {
                return true;
            }
            return !entityName.contains("magic");
        }

        return true;
    }

    private static boolean isKiDamage(DamageSource source, Entity directEntity) {
        // Any of three signs makes damage ki: the bridge recognising the direct entity, "ki" or
        // "energy" in the damage type, or a beam-like class name on the direct entity.
        if (DbcReflectionBridge.isKiProjectile(directEntity)) {
            return true;
        }
        String damageType = source.field_76373_n == null ? "" : source.field_76373_n.toLowerCase(Locale.ROOT);
        if (damageType.contains("ki") || damageType.contains("energy")) {
            return true;
        }
        if (directEntity == null) {
            return false;
        }

        String entityName = directEntity.getClass().getName().toLowerCase(Locale.ROOT);
        return entityName.contains("blast") || entityName.contains("wave") || entityName.contains("dodon") || entityName.contains("kame");
    }

    /**
     * Used only by isPlayerMeleeDamage; ki and energy types never reach it from
     * handleOffensiveCombat, because isKiDamage claims them first.
     */
    private static boolean isObviousNonMeleeDamageType(String damageType) {
        return damageType.contains("arrow")
            || damageType.contains("projectile")
            || damageType.contains("thrown")
            || damageType.contains("magic")
            || damageType.contains("explosion")
            || damageType.contains("fire")
            || damageType.contains("ki")
            || damageType.contains("energy");
    }

    private static String describeEntity(Entity entity) {
        // Gives the class name, not the instance, so two entities of the same class look the same
        // here.
        return entity == null ? "null" : entity.getClass().getName();
    }

    private static String describeDamageContext(DamageSource source, Entity attackerEntity, Entity directEntity, EntityLivingBase target, float damage) {
        return "source=" + (source == null ? "null" : source.field_76373_n)
            + " direct=" + describeEntity(directEntity)
            + " attacker=" + describeEntity(attackerEntity)
            + " target=" + describeEntity(target)
            + " damage=" + damage;
    }

    private static String offensiveEventKey(DamageSource source, Entity attackerEntity, Entity directEntity, EntityLivingBase target) {
        // Apart from the damage type and three class names, the key holds only the target's
        // func_145782_y value; two hits on the same target with the same type and entities produce
        // the same key.
        return (source == null ? "null" : source.field_76373_n)
            + "|" + describeEntity(attackerEntity)
            + "|" + describeEntity(directEntity)
            + "|" + describeEntity(target)
            + "|" + (target == null ? "null" : target.func_145782_y());
    }

    /**
     * Used only in debug output; the checks run in order, so a vanilla package wins over any later
     * match.
     */
    private static String targetKind(EntityLivingBase target) {
        if (target == null) {
            return "null";
        }
        String className = target.getClass().getName();
        if (className.startsWith("net.minecraft.")) {
            return "vanilla";
        }
        if (className.contains("noppes.npcs") || className.contains("npcdbc")) {
            return "customnpc";
        }
        if (className.startsWith("JinRyuu.DragonBC.")) {
            return "dbc";
        }
        return "modded";
    }

    /**
     * Feeds noRiskPracticeMultiplier in practiceDamageXp. On the defensive path the attacker is
     * passed here, so an attacker aiming at this player is not no-risk.
     */
    private static boolean isNoRiskTarget(EntityPlayer player, EntityLivingBase target) {
        if (target instanceof EntityPlayer || target instanceof IMob) {
            return false;
        }
        if (target instanceof EntityLiving) {
            EntityLiving living = (EntityLiving) target;
            // An EntityLiving is no-risk unless its attack target is this player. Players and
            // IMob targets are never no-risk, and other living entities always are.
            return living.func_70638_az() == null || living.func_70638_az() != player;
        }
        return true;
    }

    private static double statMultiplier(PracticeStat stat) {
        switch (stat) {
            case STR:
                return OrganicProgressionConfig.strPracticeMultiplier;
            case DEX:
                return OrganicProgressionConfig.dexPracticeMultiplier;
            case CON:
                return OrganicProgressionConfig.conPracticeMultiplier;
            case WIL:
                return OrganicProgressionConfig.wilPracticeMultiplier;
            case MND:
                // MND is fixed at 1 here because award scales derived MND by mndPracticeMultiplier
                // instead.
                return 1.0D;
            case SPI:
                return OrganicProgressionConfig.spiPracticeMultiplier;
            default:
                return 1.0D;
        }
    }

    /**
     * Returns the share of a stat's final XP that also goes to MND; MND itself and any unlisted
     * stat give 0.
     */
    private static double derivedMindXp(PracticeStat sourceStat, double finalSourceXp) {
        switch (sourceStat) {
            case STR:
                return finalSourceXp * OrganicProgressionConfig.mndFromStrShare;
            case DEX:
                return finalSourceXp * OrganicProgressionConfig.mndFromDexShare;
            case CON:
                return finalSourceXp * OrganicProgressionConfig.mndFromConShare;
            case WIL:
                return finalSourceXp * OrganicProgressionConfig.mndFromWilShare;
            case SPI:
                return finalSourceXp * OrganicProgressionConfig.mndFromSpiShare;
            default:
                return 0.0D;
        }
    }

    private static double carriedWeightMultiplier(PracticeStat stat) {
        if (stat != PracticeStat.STR && stat != PracticeStat.DEX) {
            return 1.0D;
        }
        // Reads weight without the player. Example: a weight of 50 with a bonus of 0.01 per unit
        // gives 1.5; a negative bonus can never push the result below 1.
        double weight = DbcReflectionBridge.getCurrentWeight();
        if (weight <= 0.0D) {
            return 1.0D;
        }
        double multiplier = 1.0D + weight * OrganicProgressionConfig.weightPracticeBonusPerWeight;
        return Math.max(1.0D, multiplier);
    }

    /**
     * Raises STR and WIL awards to at least 1 XP, even from tiny damage; other stats keep their
     * value, however small.
     */
    private static double minAmount(PracticeStat stat, double amount) {
        switch (stat) {
            case STR:
                return Math.max(amount, 1.0D);
            case WIL:
                return Math.max(amount, 1.0D);
            default:
                return amount;
        }
    }

    private static void accumulate(EnumMap<PracticeStat, Double> map, PracticeStat stat, double amount) {
        Double current = map.get(stat);
        map.put(stat, current == null ? amount : current + amount);
    }

    /**
     * Any null value is skipped, so a value that was unreadable before the grant is not
     * overwritten.
     */
    private static void restoreCurrentResources(EntityPlayerMP player, Integer body, Integer stamina, Integer energy) {
        if (body != null) {
            DbcReflectionBridge.setCurrentBody(player, body);
        }
        if (stamina != null) {
            DbcReflectionBridge.setCurrentStamina(player, stamina);
        }
        if (energy != null) {
            DbcReflectionBridge.setCurrentEnergy(player, energy);
        }
    }

    /**
     * Returns distance in whole intervals only: 25 blocks with an interval of 10 gives 20, and the
     * caller keeps the remaining 5.
     */
    private static double consumeMovement(double bufferedDistance, double interval) {
        if (bufferedDistance < interval) {
            return 0.0D;
        }

        int wholeIntervals = (int) Math.floor(bufferedDistance / interval);
        return wholeIntervals * interval;
    }

    private static PracticeGain gain(PracticeStat stat, double baseXp) {
        return new PracticeGain(stat, baseXp);
    }

    /**
     * Sends output only when debugChat is set, so calls are cheap in chat terms but still build
     * their strings.
     */
    private static void debug(EntityPlayerMP player, String message) {
        if (OrganicProgressionConfig.debugChat) {
            player.func_145747_a(new ChatComponentText("[OrganicProgression] " + message));
        }
    }

    private static String safeInt(Integer value) {
        return value == null ? "null" : String.valueOf(value);
    }

    /**
     * Locale.ROOT keeps the decimal point as "." whatever the server's default locale is.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Pairs a stat with its unscaled XP; award skips a null pair or one with a base of zero or
     * less.
     */
    private static final class PracticeGain {
        private final PracticeStat stat;
        private final double baseXp;

        private PracticeGain(PracticeStat stat, double baseXp) {
            this.stat = stat;
            this.baseXp = baseXp;
        }
    }
}
