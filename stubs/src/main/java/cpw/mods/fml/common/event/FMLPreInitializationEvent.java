// Stand-in for FML (Minecraft 1.7.10), written for this project: not the game's code.
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configDirectory;
    private final String modId;

    public FMLPreInitializationEvent(File configDirectory, String modId) {
        this.configDirectory = configDirectory;
        this.modId = modId;
    }

    public File getModConfigurationDirectory() {
        return configDirectory;
    }

    /** config/<modid>.cfg */
    public File getSuggestedConfigurationFile() {
        return new File(configDirectory, modId + ".cfg");
    }
}
