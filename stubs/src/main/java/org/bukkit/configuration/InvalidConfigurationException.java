// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }

    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
