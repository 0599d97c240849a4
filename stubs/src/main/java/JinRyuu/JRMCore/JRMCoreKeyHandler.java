// Stand-in for JRMCore / DragonBC, written for this project: not that mod's code.
package JinRyuu.JRMCore;

import net.minecraft.client.settings.KeyBinding;

public final class JRMCoreKeyHandler {
    /** The Energy Release key. */
    public static KeyBinding KiCharge = new KeyBinding("Energy Release", 46, "JRMCore");

    private JRMCoreKeyHandler() {
    }
}
