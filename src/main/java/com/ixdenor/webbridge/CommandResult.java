package com.ixdenor.webbridge;

/**
 * What a CommandHandler gives back for a command: a script to run in the page, or nothing.
 */
public final class CommandResult {

    private final String script;

    public CommandResult(final String script) {
        this.script = script;
    }

    // True when there is no script to run
    public final boolean isEmpty() {
        // Null and empty both mean nothing to run, so callers need no null check.
        return script == null || script.isEmpty();
    }

    public final String getScript() {
        return script;
    }

}
