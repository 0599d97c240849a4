// Stand-in for JRMCore / DragonBC, written for this project: not that mod's code.
package JinRyuu.JRMCore;

import net.minecraft.client.gui.GuiScreen;

/** A DBC screen; guiID 10 is the attributes screen. */
public class JRMCoreScreen extends GuiScreen {
    public int guiID;
    public int guiLeft;
    public int guiTop;
    public int xSize = 256;
    public int ySize = 160;

    public JRMCoreScreen(int guiID) {
        this.guiID = guiID;
    }
}
