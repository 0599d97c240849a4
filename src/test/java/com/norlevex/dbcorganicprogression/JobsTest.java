/*
 * Drives each job through the running game, using the GameTestBase harness. A test joins a player,
 * then feeds in damage, ticks, NBT edits, key states or config changes, and checks practice XP,
 * character values, chat lines or overlay text. Config is changed either by load with file text or
 * by setting static fields, which the base class puts back before the next test. The last test
 * uses TPSourceTracker alone, with no player.
 */
package com.norlevex.dbcorganicprogression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlevex.dbcorganicprogression.client.ClientProgressionCache;
import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionData;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionProperties;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;
import com.norlevex.dbcorganicprogression.progression.TPSource;
import com.norlevex.dbcorganicprogression.progression.TPSourceTracker;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.JRMCoreKeyHandler;
import JinRyuu.JRMCore.JRMCoreScreen;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.FoodStats;
import net.minecraft.world.World;

import org.junit.Test;

/** One test a job of ../shared/JOBS.md, through the mod as the game drives it. */
public class JobsTest extends GameTestBase {
    /**
     * A plain entity that serves as the direct source of a ki blast, so the player is only the
     * indirect source of that hit.
     */
    public static class KiBlast extends Entity {
        public KiBlast(World world) {
            super(world);
        }
    }

    @Test
    public void loadWritesEveryKeyClampsAndTakesTheJrmCoreMaximum() throws Exception {
        // The JRMCore file is written before load so the launch can read its Attribute Maximum of
        // 200.
        Files.write(new File(configDir, "jinryuujrmcore.cfg").toPath(),
            "general {\n    I:\"Attribute Maximum\"=200\n}\n".getBytes(StandardCharsets.UTF_8));
        // The file gives 0.5, but the field reads 0.05 afterwards; this is the clamping named in
        // the test.
        load("compat {\n    D:kiChargeRecoverPercent=0.5\n}\n");

        String written = new String(Files.readAllBytes(new File(configDir, "organicprogression.cfg").toPath()), StandardCharsets.UTF_8);
        // Every public config key must come back as ":name=" in the rewritten file. The one
        // exception is maxAttributeValue, which comes from JRMCore's file instead.
        for (Field field : OrganicProgressionConfig.class.getFields()) {
            if (!field.getName().equals("maxAttributeValue")) {
                assertTrue(field.getName(), written.contains(":" + field.getName() + "="));
            }
        }
        assertEquals(0.05D, OrganicProgressionConfig.kiChargeRecoverPercent, 1e-6);
        assertEquals(200, OrganicProgressionConfig.maxAttributeValue);
        join("Kakarot");
        assertNotNull(player.getExtendedProperties(OrganicProgressionProperties.ID));
        // The client cache maps SPI to 10, the attribute value every joined character starts with.
        assertEquals(10, ClientProgressionCache.getMappedStatValue(PracticeStat.SPI));
    }

    @Test
    public void playerDataIsSavedClonedAndResetOnLogin() {
        join("Kakarot");
        OrganicProgressionData data = OrganicProgressionProperties.get(player);
        data.addPracticeXp(PracticeStat.STR, 42.0D);
        NBTTagCompound saved = new NBTTagCompound();
        // The practice XP survives a write and read of the player NBT into a new player object,
        // and survives the respawn clone on the next line.
        player.writeToNBT(saved);
        EntityPlayerMP reloaded = new EntityPlayerMP(server.world, "Kakarot");
        reloaded.readFromNBT(saved);
        assertEquals(42.0D, OrganicProgressionProperties.get(reloaded).getPracticeXp(PracticeStat.STR), 1e-9);
        assertEquals(42.0D, OrganicProgressionProperties.get(server.respawn(player)).getPracticeXp(PracticeStat.STR), 1e-9);

        assertTrue(data.isCharacterTrackingInitialized());
        // Posting the login event by hand clears character tracking and pushes the 42 STR XP to
        // the client cache.
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertFalse(data.isCharacterTrackingInitialized());
        assertEquals(42.0D, ClientProgressionCache.getPracticeXp(PracticeStat.STR), 1e-9);
    }

    @Test
    public void meleeHitGivesStrengthAndMindOncePerHit() {
        join("Kakarot");
        punch(mob(40.0F), 6.0F);
        punch(mob(4.0F), 6.0F); // a kill: attack, hurt and death hooks
        // Two hits of 6 damage give 1.0 STR and 0.12 MND each. The kill fires three hooks, yet it
        // still adds XP only once.
        assertEquals(2.0D, xp(PracticeStat.STR), 1e-6);
        assertEquals(0.24D, xp(PracticeStat.MND), 1e-6);
    }

    @Test
    public void kiBlastGivesWillpower() {
        join("Kakarot");
        // No tick follows this hit, so the ki blast XP is awarded inside the damage call itself:
        // 1.8 WIL and 0.27 MND from 12 damage, and no STR.
        mob(40.0F).attackEntityFrom(new DamageSource("kiBlast", new KiBlast(server.world), player), 12.0F);
        assertEquals(1.8D, xp(PracticeStat.WIL), 1e-6);
        assertEquals(0.27D, xp(PracticeStat.MND), 1e-6);
        assertEquals(0.0D, xp(PracticeStat.STR), 0.0D);
    }

    @Test
    public void takingHitsGivesConstitutionAndMoreDexterityWhileBlocking() {
        join("Kakarot");
        Mob mob = mob(20.0F);
        player.attackEntityFrom(new DamageSource("mob", mob, mob), 4.0F);
        tick(1);
        // A 4-damage hit taken without blocking gives 0.08 CON and 0.04 DEX.
        assertEquals(0.08D, xp(PracticeStat.CON), 1e-6);
        assertEquals(0.04D, xp(PracticeStat.DEX), 1e-6);
        player.blocking = true;
        player.attackEntityFrom(new DamageSource("mob", mob, mob), 4.0F);
        // While blocking, the same hit again adds 0.08 CON but 0.08 DEX, double the unblocked DEX.
        // The result is read without a tick.
        assertEquals(0.16D, xp(PracticeStat.CON), 1e-6);
        assertEquals(0.12D, xp(PracticeStat.DEX), 1e-6);
    }

    @Test
    public void spentKiAndStaminaGivePractice() {
        join("Kakarot");
        // Energy drops from 800 to 750 and stamina from 300 to 250, so 50 of each is spent. One
        // tick later each gives 10 XP, which is 0.2 per point.
        character.func_74768_a("jrmcEnrgy", 750);
        character.func_74768_a("jrmcStamina", 250);
        tick(1);
        assertEquals(10.0D, xp(PracticeStat.SPI), 1e-5);
        assertEquals(10.0D, xp(PracticeStat.CON), 1e-5);
    }

    @Test
    public void walkingAndFlyingGiveDexterityPerWholeIntervalAndWeightRaisesIt() {
        join("Kakarot");
        walk(25);
        // 25 blocks walked give 4.8 DEX. RulesTest shows the step size: 2.4 DEX per 12 whole
        // blocks, with the remainder kept.
        assertEquals(4.8D, xp(PracticeStat.DEX), 1e-5);
        player.field_71075_bZ.field_75100_b = true;
        // With this capability flag set, 20 more blocks add 8.0 DEX.
        walk(20);
        assertEquals(12.8D, xp(PracticeStat.DEX), 1e-5);
        JRMCoreH.WeightOn = 10.0F;
        // With weight 10, half the distance, 10 blocks, adds the same 8.0 as the 20 before.
        walk(10);
        assertEquals(20.8D, xp(PracticeStat.DEX), 1e-5);
    }

    @Test
    public void enoughPracticeRaisesTheAttributeUntilTheMaximum() {
        join("Kakarot");
        // 111.5 plus the punch's 1.0 makes 112.5, which passes the 112 needed at level 10.
        // Strength rises to 11 and 0.5 XP is left over.
        OrganicProgressionProperties.get(player).setPracticeXp(PracticeStat.STR, 111.5D);
        punch(mob(40.0F), 6.0F);
        assertEquals(11, value("jrmcStrI"));
        assertEquals(0.5D, xp(PracticeStat.STR), 1e-6);
        // The level-up leaves body, stamina and energy at their join values of 500, 300 and 800.
        assertEquals(Arrays.asList(500, 300, 800), Arrays.asList(value("jrmcBdy"), value("jrmcStamina"), value("jrmcEnrgy")));
        assertTrue(player.chat.contains("Practice increased Strength to 11"));

        OrganicProgressionConfig.maxAttributeValue = 11;
        punch(mob(40.0F), 6.0F);
        punch(mob(40.0F), 6.0F);
        // Once strength is at the maximum of 11, the leftover XP goes to 0 and stays there through
        // both punches.
        assertEquals(0.0D, xp(PracticeStat.STR), 0.0D);
        // The capped message is sent once, not once for each punch.
        assertEquals(1, countChat("Practice capped for Strength at 11"));

        player.field_71075_bZ.field_75098_d = true;
        punch(mob(40.0F), 6.0F);
        assertEquals(0.36D, xp(PracticeStat.MND), 1e-6);
        // This player is logged in without the character that join sets up, and its hit gives no
        // STR.
        EntityPlayerMP nobody = server.login(new EntityPlayerMP(server.world, "Nobody"));
        mob(40.0F).attackEntityFrom(new DamageSource("player", nobody, nobody), 6.0F);
        assertEquals(0.0D, OrganicProgressionProperties.get(nobody).getPracticeXp(PracticeStat.STR), 0.0D);
    }

    @Test
    public void manualPurchasesAreRevertedOrChargedExtra() {
        join("Kakarot");
        OrganicProgressionConfig.manualAttributeTpPurchasesEnabled = false;
        // Raising strength by one and taking 5 TP in the same tick imitates a manual purchase.
        // With purchases disabled, the next tick undoes both changes.
        buy("jrmcStrI", 5);
        tick(1);
        assertEquals(10, value("jrmcStrI"));
        assertEquals(100, value("jrmcTpint"));
        assertTrue(player.chat.contains("[Organic Progression] Manual DBC attribute purchases are disabled."));

        OrganicProgressionConfig.manualAttributeTpPurchasesEnabled = true;
        OrganicProgressionConfig.attributeTpCostMultiplier = 1.5D;
        // A purchase costing 10 at multiplier 1.5 costs 15 in total, so 5 extra is taken and TP
        // goes from 90 to 85.
        buy("jrmcStrI", 10);
        tick(1);
        assertEquals(11, value("jrmcStrI"));
        assertEquals(85, value("jrmcTpint"));
        assertTrue(player.chat.contains("[Organic Progression] Extra TP cost applied: 5"));
    }

    @Test
    public void combatTpIsScaled() {
        join("Kakarot");
        OrganicProgressionConfig.naturalCombatTpMultiplier = 0.5D;
        punch(mob(40.0F), 6.0F);
        // The punch opens the combat window. TP then rises by 10, and at multiplier 0.5 only 5 of
        // it is kept.
        character.func_74768_a("jrmcTpint", 110);
        tick(1);
        assertEquals(105, value("jrmcTpint"));
    }

    @Test
    public void holdingEnergyReleaseRecoversKiUntilReleased() {
        join("Kakarot");
        character.func_74768_a("jrmcEnrgy", 500);
        JRMCoreKeyHandler.KiCharge.setPressed(true);
        // With KiCharge held from 500 energy, nothing is restored for 99 ticks. The 100th tick
        // adds 10.
        tick(99);
        assertEquals(500, value("jrmcEnrgy"));
        tick(1);
        assertEquals(510, value("jrmcEnrgy"));
        JRMCoreKeyHandler.KiCharge.setPressed(false);
        // After the key is released, 150 more ticks restore nothing.
        tick(150);
        assertEquals(510, value("jrmcEnrgy"));
    }

    @Test
    public void hungerIsKeptFull() {
        OrganicProgressionConfig.keepHungerFull = true;
        join("Kakarot");
        FoodStats food = player.func_71024_bL();
        // After one tick the food level and saturation are back at 20 and the exhaustion is 0.
        food.addExhaustion(3.0F, 6, 4.0F);
        tick(1);
        assertEquals(Arrays.asList(20.0F, 20.0F, 0.0F), Arrays.asList((float) food.getFoodLevel(), food.getSaturationLevel(), food.getExhaustion()));
    }

    @Test
    public void repeatedTargetPenaltyFromTheConfigFile() throws Exception {
        // Practice multiplier 100 gives 7.5 STR per damage point, with caps 2 and 4. With the
        // penalty on, five 1-damage hits give 7.5 + 7.5 + 3.75 + 3.75 + 1.125 = 23.625.
        String config = "organicProgression {\n    D:practiceXpMultiplier=100.0\n}\nantiFarm {\n"
            + "    I:repeatTargetSoftCap=2\n    I:repeatTargetHardCap=4\n";
        load(config + "    B:repeatedTargetPenalty=true\n}\n");
        assertEquals(23.625D, fiveHitsOnOneTarget("Kakarot"), 1e-5);
        // The same file without the penalty key gives 5 × 7.5 = 37.5, so leaving the key out turns
        // the penalty off. A new name means a new player, whose target history is empty.
        load(config + "}\n");
        assertEquals(37.5D, fiveHitsOnOneTarget("Vegeta"), 1e-5);
    }

    @Test
    public void overlayShowsProgressOverDbcScreensOnly() {
        join("Kakarot");
        punch(mob(40.0F), 6.0F);
        client.displayGuiScreen(new net.minecraft.client.gui.GuiScreen());
        client.renderGameOverlay();
        // A plain screen draws nothing at all.
        assertEquals(Collections.emptyList(), client.field_71466_p.drawn);

        client.displayGuiScreen(new JRMCoreScreen(10));
        client.renderGameOverlay();
        assertEquals(7, client.field_71466_p.drawn.size());
        assertEquals("Organic XP", client.field_71466_p.drawn.get(0));
        // The line reads attribute 10, then 1.0 XP of the 112 needed, then 111.0 left, after one
        // punch.
        assertEquals("STR 10  1.0/112  left 111.0", client.field_71466_p.drawn.get(1));

        OrganicProgressionConfig.overlayEnabled = false;
        client.renderGameOverlay();
        // With the overlay off, a render must not change the lines drawn, which stay at the 7 from
        // before.
        assertEquals(7, client.field_71466_p.drawn.size());
    }

    @Test
    public void debugChatReachesThePlayer() {
        OrganicProgressionConfig.debugChat = true;
        join("Kakarot");
        // With debug chat on, the first line the player receives is the login message.
        assertTrue(player.chat.get(0).startsWith("[OrganicProgression] login build="));
        JRMCoreKeyHandler.KiCharge.setPressed(true);
        tick(1);
        // One tick after the key goes down, the client player gets the key message and the server
        // player gets the sync message.
        assertTrue(client.field_71439_g.chat.contains("[OrganicProgression][Client] KiCharge key=true code=46"));
        assertTrue(player.chat.contains("[OrganicProgression][Server] KiCharge sync=true"));
    }

    @Test
    public void tpSourceTrackerKeepsAStackPerThread() throws Exception {
        TPSourceTracker.push(TPSource.COMBAT_HIT);
        TPSourceTracker.push(TPSource.QUEST);
        final AtomicReference<TPSource> elsewhere = new AtomicReference<TPSource>();
        // A new thread starts with its own empty stack, so it sees UNKNOWN even while this thread
        // has two pushes.
        Thread other = new Thread(() -> elsewhere.set(TPSourceTracker.current()));
        other.start();
        other.join();
        assertEquals(TPSource.UNKNOWN, elsewhere.get());
        assertEquals(TPSource.QUEST, TPSourceTracker.current());
        TPSourceTracker.pop();
        assertEquals(TPSource.COMBAT_HIT, TPSourceTracker.current());
        TPSourceTracker.pop();
        // The third pop finds an empty stack, and the current source stays UNKNOWN. The test also
        // leaves this thread's stack empty.
        TPSourceTracker.pop();
        assertEquals(TPSource.UNKNOWN, TPSourceTracker.current());
    }

    private void walk(int blocks) {
        for (int i = 0; i < blocks; i++) {
            // Moves the player one block along one coordinate, with a tick after each step.
            player.field_70165_t += 1.0D;
            tick(1);
        }
    }

    private void buy(String attribute, int cost) {
        // The attribute rises and the TP drops within one tick, without a tick in between, which
        // is how the tests above imitate a purchase.
        character.func_74768_a(attribute, value(attribute) + 1);
        character.func_74768_a("jrmcTpint", value("jrmcTpint") - cost);
    }

    private int countChat(String prefix) {
        int count = 0;
        for (String line : player.chat) {
            // Counts lines by prefix, so a message repeated with the same start is counted each
            // time.
            count += line.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    private double fiveHitsOnOneTarget(String name) {
        join(name);
        // 1000 health means the five 1-damage punches never kill, so every hit lands on the same
        // target for the repeat-target rule.
        Mob mob = mob(1000.0F);
        for (int i = 0; i < 5; i++) {
            punch(mob, 1.0F);
        }
        return xp(PracticeStat.STR);
    }
}
