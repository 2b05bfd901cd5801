// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees, runs typed command
// lines through them (checking each node's requirement) and completes partial input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Parses the input (without its leading slash) and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        return parse(root, new StringReader(input), context).run(context);
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command", reader);
            }
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
            }
            reader.skip();
        }
        // The first child that reads its word is followed; the error of the last one tried is kept.
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command", reader);
        // Takes the first usable child that parses. Brigadier tries a literal matching the word
        // alone, else every child, and keeps the parse with no errors.
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                child.parse(reader, context);
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            return parse(child, reader, context);
        }
        throw error;
    }

    /** Completions for the last word of a partial input (without its leading slash). */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        StringReader reader = new StringReader(input);
        SuggestionsBuilder builder = new SuggestionsBuilder(input);
        suggest(root, reader, context, builder);
        return builder.build();
    }

    private void suggest(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context, SuggestionsBuilder result) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            reader.setCursor(start);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    suggest(child, reader, context, result);
                    continue;
                }
            } catch (CommandSyntaxException ignored) {
                // The word is still being typed: offer what this child accepts.
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(reader.getString().substring(start));
            child.listSuggestions(context, builder);
            builder.build().getList().forEach(result::suggest);
        }
    }
}
