// Stand-in for brigadier's ArgumentType: only what the jobs mod and the stand-ins call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one word of a command line into an argument value. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
