package com.ixdenor.webbridge;

/**
 * Turns command strings into results.
 */
public interface CommandHandler {
    
    // Given a command string, return its result
    public abstract CommandResult handleCommand(final String command);
    
}
