// Stand-in for FML (Minecraft 1.7.10), written for this project: not the game's code.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Object[]> listeners = new ArrayList<Object[]>();

    /** Collects the object's @SubscribeEvent methods, each taking one event. */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1) {
                listeners.add(new Object[] { target, method });
            }
        }
    }

    /** Calls each registered method whose parameter type the event is an instance of. */
    public void post(Object event) {
        for (Object[] listener : new ArrayList<Object[]>(listeners)) {
            Method method = (Method) listener[1];
            if (!method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                method.invoke(listener[0], event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Host side: a new launch starts with no listeners. */
    public void clear() {
        listeners.clear();
    }
}
