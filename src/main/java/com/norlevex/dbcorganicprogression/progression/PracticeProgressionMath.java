package com.norlevex.dbcorganicprogression.progression;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;

public final class PracticeProgressionMath {
    private PracticeProgressionMath() {
    }

    public static int requiredXp(int currentStat) {
        // Flat cost when the curve is disabled, otherwise cost grows with the current stat value
        if (!OrganicProgressionConfig.practiceCurveEnabled) {
            return 100;
        }
        // Example: stat 10 costs 70 + 20 + floor(22.39) = 112 XP, and stat 0 costs 70.
        return 70 + (currentStat * 2) + (int) Math.floor(Math.pow(currentStat, 1.35D));
    }
}
