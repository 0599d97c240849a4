// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.util;

public class FoodStats {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float field_75126_c;

    public void func_75114_a(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void func_75119_b(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    /** Host side: hunger as play wears it down. */
    public void addExhaustion(float exhaustion, int foodLost, float saturationLost) {
        field_75126_c += exhaustion;
        foodLevel = Math.max(0, foodLevel - foodLost);
        saturationLevel = Math.max(0.0F, saturationLevel - saturationLost);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public float getExhaustion() {
        return field_75126_c;
    }
}
