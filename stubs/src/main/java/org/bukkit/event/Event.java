// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event;

/** The server hands an event to every handler whose parameter type is its class or a superclass. */
public abstract class Event {

    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean async) {
        this.async = async;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
