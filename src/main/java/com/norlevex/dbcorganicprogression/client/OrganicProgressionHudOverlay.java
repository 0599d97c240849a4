/*
 * Draws a translucent panel in the top-left corner while a DBC GUI screen is open and the overlay
 * is enabled. It lists, for each practice stat in enum order, the current value, the XP held, the
 * XP required and the XP left. Values come from ClientProgressionCache and the requirement from
 * PracticeProgressionMath.requiredXp, so the panel reflects the last cache update rather than live
 * server state.
 */
package com.norlevex.dbcorganicprogression.client;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.dbc.DbcReflectionBridge;
import com.norlevex.dbcorganicprogression.progression.PracticeProgressionMath;
import com.norlevex.dbcorganicprogression.progression.PracticeStat;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

public class OrganicProgressionHudOverlay extends Gui {
    private static final int PADDING = 6;
    private static final int LINE_HEIGHT = 10;

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // The ALL Post event fires once per frame after the whole HUD is drawn; without this
        // filter the panel would be drawn again for every element type.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }
        if (!OrganicProgressionConfig.overlayEnabled) {
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        // The screen check runs before the player and font checks, so nothing is done at all
        // outside a DBC screen.
        if (minecraft.field_71462_r == null || !DbcReflectionBridge.isDbcGuiScreen(minecraft.field_71462_r)) {
            return;
        }

        FontRenderer fontRenderer = minecraft.field_71466_p;
        if (minecraft.field_71439_g == null || fontRenderer == null) {
            return;
        }

        ScaledResolution resolution = new ScaledResolution(minecraft, minecraft.field_71443_c, minecraft.field_71440_d);
        int x = PADDING;
        int y = PADDING;
        // The width is capped at 172 and shrinks on narrow screens: a scaled width of 150 gives
        // 150 - 12 = 138.
        int width = Math.min(172, resolution.func_78326_a() - PADDING * 2);
        // One title line plus one line per stat. With six stats this is 12 + 10 * 7 = 82 pixels.
        int height = PADDING * 2 + LINE_HEIGHT * (PracticeStat.values().length + 1);

        // Fills a semi-transparent black background (alpha 0x90), then draws a one-pixel grey
        // strip along the top edge.
        func_73734_a(x, y, x + width, y + height, 0x90000000);
        func_73734_a(x, y, x + width, y + 1, 0x80A0A0A0);
        fontRenderer.func_78261_a("Organic XP", x + PADDING, y + PADDING, 0xFFFFFF);

        // Stat lines start one LINE_HEIGHT below the title and step down by LINE_HEIGHT each.
        int lineY = y + PADDING + LINE_HEIGHT;
        for (PracticeStat stat : PracticeStat.values()) {
            String line = buildLine(stat);
            fontRenderer.func_78261_a(line, x + PADDING, lineY, 0xE0E0E0);
            lineY += LINE_HEIGHT;
        }
    }

    /**
     * Shows the remaining XP clamped at zero, so surplus XP never shows as negative. Example:
     * value 10, XP 37.5 and a requirement of 120 give "<key> 10  37.5/120  left 82.5".
     */
    private static String buildLine(PracticeStat stat) {
        int currentValue = ClientProgressionCache.getMappedStatValue(stat);
        double currentXp = ClientProgressionCache.getPracticeXp(stat);
        int requiredXp = PracticeProgressionMath.requiredXp(currentValue);
        double remainingXp = Math.max(0.0D, requiredXp - currentXp);
        return String.format(
            Locale.ROOT,
            "%s %d  %s/%d  left %s",
            stat.key(),
            currentValue,
            fmt(currentXp),
            requiredXp,
            fmt(remainingXp)
        );
    }

    private static String fmt(double value) {
        // Locale.ROOT keeps the decimal separator a '.' whatever the client's locale.
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
