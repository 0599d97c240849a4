// Stand-in for JRMCore / DragonBC, written for this project: not that mod's code.
package JinRyuu.JRMCore;

/** Shared values the host sets: attribute data keys, carried weight and max ki. */
public final class JRMCoreH {
    /** The attribute keys of a player's data: STR, DEX, CON, WIL, MND, SPI. */
    public static String[] AttrbtNbtI = { "jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI" };
    public static float WeightOn;
    public static int maxEnergy;

    private JRMCoreH() {
    }
}
