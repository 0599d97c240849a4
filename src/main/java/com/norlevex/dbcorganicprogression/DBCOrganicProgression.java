/*
 * Forge mod entry point that wires configuration, networking and event handlers into the two FML
 * lifecycle phases. Pre-initialization loads the mod's own config together with JRMCore's config
 * file, logs a build marker, sets up networking and then calls the sided proxy. Initialization
 * registers the progression event handlers and then calls the proxy again. FML injects the proxy
 * field with ClientProxy on the client and CommonProxy elsewhere, so client-only registrations
 * live behind proxy.init.
 */
package com.norlevex.dbcorganicprogression;

import com.norlevex.dbcorganicprogression.config.OrganicProgressionConfig;
import com.norlevex.dbcorganicprogression.event.OrganicProgressionEvents;
import com.norlevex.dbcorganicprogression.network.OrganicProgressionNetwork;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import java.io.File;
import java.net.URISyntaxException;

import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(
    modid = DBCOrganicProgression.MOD_ID,
    name = DBCOrganicProgression.MOD_NAME,
    version = DBCOrganicProgression.VERSION,
    dependencies = "required-after:Forge;after:JRMCore;after:jinryuudragonbc"
)
public class DBCOrganicProgression {
    public static final String MOD_ID = "organicprogression";
    public static final String MOD_NAME = "DBC Organic Progression";
    public static final String VERSION = "0.1.0";

    /**
     * The logger is named after MOD_NAME, so log lines carry the display name rather than the mod
     * id.
     */
    public static final Logger LOGGER = LogManager.getLogger(MOD_NAME);

    @SidedProxy(
        clientSide = "com.norlevex.dbcorganicprogression.client.ClientProxy",
        serverSide = "com.norlevex.dbcorganicprogression.CommonProxy"
    )
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // The JRMCore file is resolved in the shared config directory, not the mod's suggested
        // file; if it is absent, the config loader keeps its built-in attribute cap.
        File jrmCoreConfigFile = new File(event.getModConfigurationDirectory(), "jinryuujrmcore.cfg");
        OrganicProgressionConfig.load(event.getSuggestedConfigurationFile(), jrmCoreConfigFile);
        LOGGER.info("PreInit version={} runtimeBuild={}", VERSION, runtimeBuildMarker());
        // Networking is set up before proxy.preInit, so the channel already exists when any
        // side-specific setup runs.
        OrganicProgressionNetwork.init();
        proxy.preInit();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // A separate handler instance goes on each bus: MinecraftForge.EVENT_BUS delivers game
        // events and the FML bus delivers tick and player events, so one class serving both must
        // be registered on both.
        MinecraftForge.EVENT_BUS.register(new OrganicProgressionEvents());
        FMLCommonHandler.instance().bus().register(new OrganicProgressionEvents());
        LOGGER.info("Init complete runtimeBuild={}", runtimeBuildMarker());
        proxy.init();
    }

    /**
     * Returns the name of the jar or class directory plus its last-modified time in milliseconds,
     * as "name:millis". If the location cannot be turned into a URI, the raw URL path is used
     * instead. Any other failure, such as a missing code source, gives "unknown".
     */
    public static String runtimeBuildMarker() {
        try {
            File source = new File(DBCOrganicProgression.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return source.getName() + ":" + source.lastModified();
        } catch (URISyntaxException e) {
            try {
                String path = DBCOrganicProgression.class.getProtectionDomain().getCodeSource().getLocation().getPath();
                // An empty or null path is reported as "unknown-uri" so the log line never shows a
                // blank marker.
                return path != null && !path.isEmpty() ? path : "unknown-uri";
            } catch (Throwable ignored) {
                return "unknown";
            }
        } catch (Throwable ignored) {
            return "unknown";
        }
    }
}
