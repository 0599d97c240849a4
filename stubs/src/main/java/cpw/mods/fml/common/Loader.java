// Stand-in for FML (Minecraft 1.7.10), written for this project: not the game's code.
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.common.MinecraftForge;

/** Host side: starts a mod the way FML does, from its annotations alone. */
public final class Loader {
    private Loader() {
    }

    /**
     * A fresh launch: both buses start empty, then the @Mod class is created, its @SidedProxy
     * fields are filled for the side, and its @Mod.EventHandler methods get preInit, then init.
     */
    public static Object loadMod(String modClassName, Side side, File configDir) throws Exception {
        MinecraftForge.EVENT_BUS.clear();
        FMLCommonHandler.instance().bus().clear();
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClassName + " has no @Mod");
        }
        Object instance = modClass.newInstance();
        for (Field field : modClass.getDeclaredFields()) {
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                String proxyClass = side == Side.CLIENT ? proxy.clientSide() : proxy.serverSide();
                field.setAccessible(true);
                field.set(instance, Class.forName(proxyClass).newInstance());
            }
        }
        Object[] events = { new FMLPreInitializationEvent(configDir, mod.modid()), new FMLInitializationEvent() };
        for (Object event : events) {
            for (Method method : modClass.getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == event.getClass()) {
                    method.invoke(instance, event);
                }
            }
        }
        return instance;
    }
}
