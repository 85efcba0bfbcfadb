// Stand-in for brigadier's CommandSyntaxException: only what the jobs mod and the stand-ins call.
package com.mojang.brigadier.exceptions;

/** A command line that does not parse, or an argument that names nothing. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
