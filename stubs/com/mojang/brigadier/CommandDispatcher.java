// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a typed line
// against it (nodes whose requirement the source fails are not seen) and runs the command.
// Parse errors carry the line and the position where it went wrong.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.setCursor(reader.getCursor() + 1);
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            CommandNode<S> next = null;
            CommandSyntaxException argError = null;
            // A typed literal is the only candidate; else the arguments are tried in order.
            CommandNode<S> literal = node.children.stream()
                    .filter(c -> c.type == null && c.name.equals(word)).findFirst().orElse(null);
            if (literal != null) {
                if (literal.requirement.test(source)) next = literal;
            } else {
                // Takes the first argument child that parses; Brigadier tries every child and
                // keeps the best parse.
                for (CommandNode<S> child : node.children) {
                    if (child.type == null || !child.requirement.test(source)) continue;
                    reader.setCursor(start);
                    try {
                        Object value = child.type.parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                        args.put(child.name, value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        argError = e;
                    }
                }
            }
            if (next == null) {
                // The last failing child's error is thrown; Brigadier rethrows an argument's own
                // error only when exactly one child failed.
                if (argError != null) throw argError;
                reader.setCursor(start);
                throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : "Incorrect argument for command", reader);
            }
            node = next;
        }
        if (node.command == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, reader);
        return node.command.run(new CommandContext<>(source, args));
    }
}
