/*
 * Reports only transitions of the Energy Release key, remembering the last state sent in
 * lastSentCharging. With no world player, that memory resets to "not charging" without sending, so
 * a key still held after rejoining is sent again as a change.
 */
package com.norlevex.dbcorganicprogression.client;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.network.KiChargeStateMessage;
import com.norlevex.dbcorganicprogression.network.OrganicProgressionNetwork;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.ChatComponentText;

/**
 * Polls DBC's Energy Release keybind every client tick and notifies the server
 * whenever its held state changes.
 */
public class KiChargeKeyTracker {
    private boolean lastSentCharging;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the key is sampled once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft == null || minecraft.field_71439_g == null) {
            lastSentCharging = false;
            return;
        }

        KeyBinding kiChargeKey = resolveKiChargeKey();
        // A keybinding that cannot be resolved counts as not held, so without JRMCore loaded the
        // state never changes and nothing is sent.
        boolean charging = kiChargeKey != null && kiChargeKey.func_151470_d();
        if (charging == lastSentCharging) return;

        OrganicProgressionNetwork.CHANNEL.sendToServer(new KiChargeStateMessage(charging));
        if (OrganicProgressionConfig.debugChat) {
            minecraft.field_71439_g.func_145747_a(new ChatComponentText(
                "[OrganicProgression][Client] KiCharge key=" + charging
                    + " code=" + (kiChargeKey == null ? "null" : kiChargeKey.func_151463_i())
            ));
        }
        // The state is recorded only after the send, so if sendToServer throws, the same
        // transition is retried on the next tick.
        lastSentCharging = charging;
    }

    /**
     * Looks up the static KiCharge field of JRMCoreKeyHandler by reflection on every call. Any
     * failure, including the class being absent or the field not being a KeyBinding, yields null.
     */
    private static KeyBinding resolveKiChargeKey() {
        try {
            Class<?> keyHandlerClass = Class.forName("JinRyuu.JRMCore.JRMCoreKeyHandler");
            return (KeyBinding) keyHandlerClass.getField("KiCharge").get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
