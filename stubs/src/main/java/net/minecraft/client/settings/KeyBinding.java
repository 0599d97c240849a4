// Stand-in for Minecraft 1.7.10 (with Forge and FML), written for this project: not the game's code.
package net.minecraft.client.settings;

public class KeyBinding {
    private final int keyCode;
    private boolean pressed;

    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** Held. */
    public boolean func_151470_d() {
        return pressed;
    }

    public int func_151463_i() {
        return keyCode;
    }

    /** Host side: the player presses or releases the key. */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
