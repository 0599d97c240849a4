/*
 * Checks the rules underneath the jobs through the same running game. Each test joins a player,
 * drives damage, ticks or config through the GameTestBase helpers, and asserts exact numbers. Most
 * expected values are worked out from 7.5 STR per damage point at multiplier 100, from the
 * level-10 requirement of 112, and from the 12-block movement step.
 */
package com.norlevex.dbcorganicprogression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionProperties;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import JinRyuu.JRMCore.JRMCoreKeyHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.passive.EntityAnimal;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

import org.junit.Test;

/** The rules and branches the jobs rest on, through the running game. */
public class RulesTest extends GameTestBase {
    /**
     * Differs from a plain EntityLiving only in its class, yet draws a different multiplier below.
     */
    public static class Villager extends EntityLiving {
        public Villager(World world) {
            super(world);
        }
    }

    /**
     * Differs from a plain EntityLiving only in its class, and draws a factor of 0.35 where the
     * plain entity gets none.
     */
    public static class ShadowDummy extends EntityLiving {
        public ShadowDummy(World world) {
            super(world);
        }
    }

    @Test
    public void antiFarmMultipliersAndTheAwardCap() {
        join("Kakarot");
        OrganicProgressionConfig.practiceXpMultiplier = 100.0D; // 7.5 STR per point of damage
        // At multiplier 100, 2 damage gives 2 × 7.5 = 15 STR. The running total stays under 112
        // for the whole test, so strength never rises and the cap stays at 15% of 112.
        assertPunchGives(mob(40.0F), 2.0F, 15.0D);
        // Three damage would give 22.5, but the award is capped at 16.8.
        assertPunchGives(mob(40.0F), 3.0F, 16.8D); // 15% of the 112 required
        // A target that is not hostile has its award halved, and its kind's factor applies on top:
        // 0.2 for the villager, 0.5 for the animal and 0.35 for the dummy.
        assertPunchGives(new Villager(server.world), 2.0F, 15.0D * 0.2D * 0.5D);
        assertPunchGives(new EntityAnimal(server.world), 2.0F, 15.0D * 0.5D * 0.5D);
        assertPunchGives(new ShadowDummy(server.world), 2.0F, 15.0D * 0.35D * 0.5D);
        assertPunchGives(new EntityLiving(server.world), 2.0F, 15.0D * 0.5D);
        EntityLiving angry = new EntityLiving(server.world);
        angry.setAttackTarget(player);
        // A plain entity that targets the player counts as hostile, so it draws the full 15 again.
        assertPunchGives(angry, 2.0F, 15.0D);
        OrganicProgressionConfig.practiceXpMultiplier = 1000.0D;
        // At multiplier 1000, a 0.4-damage hit would give 30, but only a fifth of that counts:
        // 6.0, which is under the 16.8 cap.
        assertPunchGives(mob(40.0F), 0.4F, 0.4D * 75.0D * 0.2D);
    }

    @Test
    public void kiHitsCountForWillpowerAndProjectilesForNothing() {
        join("Kakarot");
        // Energy-wave damage dealt directly by the player gives WIL. An arrow shot by a mob, with
        // the player only as its indirect source, gives nothing.
        mob(40.0F).attackEntityFrom(new DamageSource("energyWave", player, player), 6.0F);
        tick(1);
        mob(40.0F).attackEntityFrom(new DamageSource("arrow", new Mob(server.world), player), 6.0F);
        tick(1);
        // 1.0 WIL from 6 damage, and no STR from either hit.
        assertEquals(1.0D, xp(PracticeStat.WIL), 1e-6);
        assertEquals(0.0D, xp(PracticeStat.STR), 0.0D);
    }

    @Test
    public void movementKeepsTheRemainderAndDropsTinySteps() {
        join("Kakarot");
        for (int i = 0; i < 100; i++) {
            // A hundred steps of 0.009 make 0.9 blocks in all. These tiny steps are dropped rather
            // than added to the distance.
            player.field_70165_t += 0.009D;
            tick(1);
        }
        player.field_70165_t += 10.0D;
        tick(1);
        // 10 blocks do not reach the 12-block step, so no DEX is given yet.
        assertEquals(0.0D, xp(PracticeStat.DEX), 0.0D);
        player.field_70165_t += 4.0D;
        tick(1);
        assertEquals(2.4D, xp(PracticeStat.DEX), 1e-5);
        // 10 + 4 = 14 blocks give one step of 2.4 DEX and keep 2.0. If the tiny steps had been
        // kept, the remainder would be 2.9.
        assertEquals(2.0D, OrganicProgressionProperties.get(player).getWalkedDistanceBuffer(), 1e-9);
    }

    @Test
    public void kiChargeStopsAtMaxKi() {
        join("Kakarot");
        OrganicProgressionConfig.kiChargeIntervalTicks = 1;
        // Energy starts 5 below the 1000 maximum set in startGame, so three one-tick charges reach
        // 1000 and stop there.
        character.func_74768_a("jrmcEnrgy", 995);
        JRMCoreKeyHandler.KiCharge.setPressed(true);
        tick(3);
        assertEquals(1000, value("jrmcEnrgy"));
    }

    @Test
    public void aPracticeLevelUpIsNoManualPurchase() {
        join("Kakarot");
        OrganicProgressionConfig.manualAttributeTpPurchasesEnabled = false;
        OrganicProgressionProperties.get(player).setPracticeXp(PracticeStat.STR, 111.5D);
        punch(mob(40.0F), 6.0F);
        // The extra ticks give the purchase check time to run after the level-up. The level-up
        // must survive it, and no warning may be sent.
        tick(2);
        assertEquals(11, value("jrmcStrI"));
        assertFalse(player.chat.contains("[Organic Progression] Manual DBC attribute purchases are disabled."));
    }

    @Test
    public void aFailedGrantGivesTheXpBack() {
        join("Kakarot");
        OrganicProgressionProperties.get(player).setPracticeXp(PracticeStat.STR, 111.5D);
        // With the server stopped, the level-up grant fails. Strength stays at 10, and the XP
        // keeps the full 111.5 + 1.0 = 112.5 instead of dropping to 0.5.
        server.stop();
        punch(mob(40.0F), 6.0F);
        assertEquals(10, value("jrmcStrI"));
        assertEquals(112.5D, xp(PracticeStat.STR), 1e-6);
    }

    @Test
    public void combatTpMultiplierAppliesOnceOverTheWholeWindow() {
        join("Kakarot");
        OrganicProgressionConfig.naturalCombatTpMultiplier = 2.0D;
        punch(mob(40.0F), 6.0F);
        character.func_74768_a("jrmcTpint", 110);
        tick(45);
        // The 10 TP gained inside the combat window is doubled once, to 20, over all 45 ticks, and
        // is not doubled again on each tick.
        assertEquals(120, value("jrmcTpint"));

        OrganicProgressionConfig.naturalCombatTpMultiplier = 0.5D;
        punch(mob(40.0F), 6.0F);
        character.func_74768_a("jrmcTpint", 130);
        tick(45);
        // At 0.5, the 10 TP gained from 120 is halved once, leaving 125.
        assertEquals(125, value("jrmcTpint"));
    }

    @Test
    public void extraTpCostIsChargedOnceForAttributesBoughtInOneTick() {
        join("Kakarot");
        OrganicProgressionConfig.attributeTpCostMultiplier = 1.5D;
        // Strength and dexterity are both bought for 10 TP in total within one tick. At multiplier
        // 1.5 the extra is 15 − 10 = 5, taken once for the two purchases.
        character.func_74768_a("jrmcStrI", 11);
        character.func_74768_a("jrmcDexI", 11);
        character.func_74768_a("jrmcTpint", 90);
        tick(1);
        assertEquals(85, value("jrmcTpint"));
    }

    @Test
    public void configClampsFallsBackAndReadsTheJrmCoreMaximumSafely() throws Exception {
        load("organicProgression {\n    D:practiceXpMultiplier=lots\n    B:debugChat=maybe\n}\n"
            + "trainingPoints {\n    D:attributeTpCostMultiplier=0.5\n}\n"
            + "compat {\n    I:kiChargeIntervalTicks=0\n    I:tpSourceWindowTicks=5000\n}\n");
        // An unreadable number falls back to 2.0 and an unreadable boolean to false. Out-of-range
        // values are pulled in: the cost multiplier 0.5 is raised to 1.0, interval 0 to 1, and
        // window 5000 to 2000.
        assertEquals(2.0D, OrganicProgressionConfig.practiceXpMultiplier, 0.0D);
        assertFalse(OrganicProgressionConfig.debugChat);
        assertEquals(1.0D, OrganicProgressionConfig.attributeTpCostMultiplier, 0.0D);
        assertEquals(1, OrganicProgressionConfig.kiChargeIntervalTicks);
        assertEquals(2000, OrganicProgressionConfig.tpSourceWindowTicks);

        String[] jrmCoreFiles = { "general {\n    I:\"Other\"=5\n}\n", "general {\n    I:\"Attribute Maximum\"=many\n}\n",
            "general {\n    I:\"Attribute Maximum\"=0\n}\n" };
        // A JRMCore file without the key, or with an unreadable value, gives 120. A maximum of 0
        // is raised to 1.
        int[] maximums = { 120, 120, 1 };
        for (int i = 0; i < jrmCoreFiles.length; i++) {
            Files.write(new File(configDir, "jinryuujrmcore.cfg").toPath(), jrmCoreFiles[i].getBytes(StandardCharsets.UTF_8));
            // No file of the mod's own is written here, but the one written at the start of this
            // test stays in the folder.
            load(null);
            assertEquals(jrmCoreFiles[i], maximums[i], OrganicProgressionConfig.maxAttributeValue);
        }
    }

    private void assertPunchGives(EntityLivingBase target, float damage, double expected) {
        double before = xp(PracticeStat.STR);
        punch(target, damage);
        // Checks only the gain from this one punch, because XP builds up across calls. The message
        // names the target's class, so a failure shows which kind went wrong.
        assertEquals(target.getClass().getSimpleName(), expected, xp(PracticeStat.STR) - before, 1e-4);
    }
}
