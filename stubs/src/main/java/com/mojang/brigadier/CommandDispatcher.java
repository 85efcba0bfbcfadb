// Stand-in for brigadier's CommandDispatcher: only what the jobs mod and the stand-ins call.
package com.mojang.brigadier;

import java.util.Arrays;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Holds the command tree. A line is split into words on spaces; each word must match a literal
 * child by name or parse as an argument child, and children whose requirement fails for the
 * source are invisible.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // Registering a second command under a name already used replaces the first tree here,
        // whereas brigadier merges the new node's command and children into the existing one.
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = walk(input, context);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    /** Completions for the last word of a partial line, after the earlier words are parsed. */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Unlike brigadier, which takes already parsed results and returns a future, this takes
        // the raw line and waits for the suggestions before returning.
        int lastSpace = input.lastIndexOf(' ');
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = walk(input.substring(0, lastSpace + 1), context);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(lastSpace + 1));
        for (CommandNode<S> child : node.getChildren()) {
            SuggestionProvider<S> provider = child.getSuggestions();
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null) {
                builder.suggest(child.getName());
            } else if (provider != null) {
                provider.getSuggestions(context, builder);
            }
        }
        return builder.buildFuture().join();
    }

    private CommandNode<S> walk(String input, CommandContext<S> context) throws CommandSyntaxException {
        List<String> words = input.isBlank() ? List.of() : Arrays.asList(input.trim().split(" +"));
        CommandNode<S> node = root;
        for (String word : words) {
            node = child(node, word, context);
        }
        return node;
    }

    private CommandNode<S> child(CommandNode<S> node, String word, CommandContext<S> context) throws CommandSyntaxException {
        S source = context.getSource();
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.getType() == null && literal.canUse(source)) {
            return literal;
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) {
                continue;
            }
            try {
                context.putArgument(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
