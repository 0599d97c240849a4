/*
 * Tests the practice data holder, the requirement curve and the sync message directly, with no
 * server or client running. Each test builds its own OrganicProgressionData, so the tests share no
 * data with each other. The curve test is the only one that changes static config, and it restores
 * that config in a finally block. Each test traces one rule: the repeat-target multipliers, taking
 * pending grants all or nothing, the capped flag, what save and load keep, and the wire round
 * trip.
 */
package com.norlevex.dbcorganicprogression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.data.OrganicProgressionData;
import com.norlevex.dbcorganicprogression.network.ProgressionSyncMessage;
import com.norlevex.dbcorganicprogression.progression.PracticeProgressionMath;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.EnumMap;

import org.junit.Test;

/** Practice XP rules held by the data, the requirement curve and the sync message. */
public class DataAndMathTest {
    @Test
    public void requirementFollowsTheCurveOrIsFlat() {
        // With the curve on, level 0 needs 70 XP and level 10 needs 112, the same 112 that the
        // overlay and level-up tests in JobsTest rely on.
        assertEquals(70, PracticeProgressionMath.requiredXp(0));
        assertEquals(112, PracticeProgressionMath.requiredXp(10));
        // The config field is static and shared by every test in the run, so the finally block
        // sets it back even if the assertion fails, and later tests still see the curve.
        OrganicProgressionConfig.practiceCurveEnabled = false;
        try {
            // With the curve off, level 10 needs a flat 100 instead of the 112 asserted above.
            assertEquals(100, PracticeProgressionMath.requiredXp(10));
        } finally {
            OrganicProgressionConfig.practiceCurveEnabled = true;
        }
    }

    @Test
    public void repeatTargetWindowAndCaps() {
        OrganicProgressionData data = new OrganicProgressionData();
        // Seven hits land on one target at the same time, with a window of 30, caps of 3 and 6,
        // and factors of 0.5 and 0.15. The first three hits get the full 1.0, the fourth to sixth
        // get 0.5, and from the seventh on they get 0.15.
        double[] expected = { 1.0D, 1.0D, 1.0D, 0.5D, 0.5D, 0.5D, 0.15D };
        for (double multiplier : expected) {
            assertEquals(multiplier, data.recordTargetAndGetMultiplier("mob", 1000L, 30, 3, 6, 0.5D, 0.15D), 0.0D);
        }
        // At 31001 the earlier hits at 1000 no longer count against "mob", so the multiplier is
        // back to 1.0.
        assertEquals(1.0D, data.recordTargetAndGetMultiplier("mob", 31001L, 30, 3, 6, 0.5D, 0.15D), 0.0D);
        // An empty target key gives 1.0 even though both caps are zero.
        assertEquals(1.0D, data.recordTargetAndGetMultiplier("", 1000L, 30, 0, 0, 0.5D, 0.15D), 0.0D);
    }

    @Test
    public void pendingGrantsAreTakenAllOrNothing() {
        OrganicProgressionData data = new OrganicProgressionData();
        data.incrementPendingGrant(PracticeStat.STR);
        // Asking for two grants when only one is pending fails and takes nothing; the next line
        // proves it, because the single grant is still there to take.
        assertFalse(data.consumePendingGrant(PracticeStat.STR, 2));
        assertTrue(data.consumePendingGrant(PracticeStat.STR, 1));
        // The grant taken on the line above is gone, so a second take of one fails.
        assertFalse(data.consumePendingGrant(PracticeStat.STR, 1));
    }

    @Test
    public void maximumFlagFreezesXpUntilRuntimeReset() {
        OrganicProgressionData data = new OrganicProgressionData();
        data.addPracticeXp(PracticeStat.DEX, 5.0D);
        // Consuming 8 when only 5 is held leaves 0, not a negative balance.
        data.consumePracticeXp(PracticeStat.DEX, 8.0D);
        assertEquals(0.0D, data.getPracticeXp(PracticeStat.DEX), 0.0D);
        data.setLastSeenTp(7);
        // Once the stat is marked capped, adding XP leaves it at 0.
        data.markPracticeXpCapped(PracticeStat.DEX);
        data.addPracticeXp(PracticeStat.DEX, 5.0D);
        assertEquals(0.0D, data.getPracticeXp(PracticeStat.DEX), 0.0D);
        // A runtime reset clears both the last seen TP and the capped flag, so the next add counts
        // again.
        data.resetRuntimeTracking();
        assertNull(data.getLastSeenTp());
        data.addPracticeXp(PracticeStat.DEX, 5.0D);
        assertEquals(5.0D, data.getPracticeXp(PracticeStat.DEX), 0.0D);
    }

    @Test
    public void saveAndLoadKeepXpAndTargetHistoryOnly() {
        OrganicProgressionData data = new OrganicProgressionData();
        data.addPracticeXp(PracticeStat.SPI, 3.5D);
        data.recordTargetAndGetMultiplier("mob", 1000L, 30, 1, 0, 0.5D, 0.15D);
        data.incrementPendingGrant(PracticeStat.SPI);
        OrganicProgressionData loaded = new OrganicProgressionData();
        // This STR XP exists only in the target object, so reading 0 after load shows that load
        // replaces the practice XP rather than merging into it.
        loaded.addPracticeXp(PracticeStat.STR, 9.0D);
        loaded.load(data.save());
        assertEquals(3.5D, loaded.getPracticeXp(PracticeStat.SPI), 0.0D);
        assertEquals(0.0D, loaded.getPracticeXp(PracticeStat.STR), 0.0D);
        // With a soft cap of 1, this second hit on "mob" gets 0.5. That only happens if the hit
        // saved at 1000 came through the round trip.
        assertEquals(0.5D, loaded.recordTargetAndGetMultiplier("mob", 2000L, 30, 1, 0, 0.5D, 0.15D), 0.0D);
        // Pending grants are not part of the saved data, so the grant added before save is missing
        // after load.
        assertFalse(loaded.consumePendingGrant(PracticeStat.SPI, 1));
    }

    @Test
    public void syncMessageRoundTrip() {
        EnumMap<PracticeStat, Double> xp = new EnumMap<PracticeStat, Double>(PracticeStat.class);
        EnumMap<PracticeStat, Integer> mapped = new EnumMap<PracticeStat, Integer>(PracticeStat.class);
        xp.put(PracticeStat.WIL, 12.25D);
        mapped.put(PracticeStat.MND, 33);
        ByteBuf buf = Unpooled.buffer();
        new ProgressionSyncMessage(xp, mapped).toBytes(buf);
        ProgressionSyncMessage read = new ProgressionSyncMessage();
        read.fromBytes(buf);
        // Each map holds one entry, and both compare equal after decoding, so reading adds no
        // entries for the other stats.
        assertEquals(xp, read.getPracticeXp());
        assertEquals(mapped, read.getMappedStats());
    }
}
