// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a typed line
// against it (nodes whose requirement the source fails are not seen) and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                reader.setCursor(reader.getCursor() + 1);
            }
            CommandNode<S> next = null;
            CommandSyntaxException argError = null;
            int start = reader.getCursor();
            for (CommandNode<S> child : node.children) {
                if (!child.requirement.test(source)) continue;
                reader.setCursor(start);
                if (child.type == null) {
                    if (reader.readUnquotedString().equals(child.name)) {
                        next = child;
                        break;
                    }
                } else {
                    try {
                        args.put(child.name, child.type.parse(reader));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        argError = e;
                    }
                }
            }
            if (next == null) {
                if (argError != null) throw new CommandSyntaxException(argError.getMessage() + " at position " + start + ": " + input.substring(0, start) + "<--[HERE]");
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error at position " + start + ": " + input.substring(0, start) + "<--[HERE]");
            }
            node = next;
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error at position " + input.length() + ": " + input + "<--[HERE]");
        }
        return node.command.run(new CommandContext<>(source, args));
    }
}
