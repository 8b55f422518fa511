// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run,
// with the message shown to its source and, for a parse error, the typed line and the position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at the reader's position in the typed line. */
    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    private CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The typed line, or null for an error without one. */
    public String getInput() { return input; }

    public int getCursor() { return cursor; }
}
