// Stand-in for Bukkit's API: the base class of the events that the server hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
