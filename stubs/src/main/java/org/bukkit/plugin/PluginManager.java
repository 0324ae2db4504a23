// Stand-in for Bukkit's API: finds a listener's @EventHandler methods and calls them by event type, in
// EventPriority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<Method, Listener> handlers = new TreeMap<>(
            Comparator.comparing((Method method) -> method.getAnnotation(EventHandler.class).priority())
                    .thenComparing(Method::toString));

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                // A second listener of the same class replaces the first; Bukkit keeps both.
                handlers.put(method, listener);
            }
        }
    }

    public void callEvent(Event event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                // Exceptions propagate here; Bukkit logs them.
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }
}
