// Stand-in for Brigadier's CommandNode: a literal word or an argument, with its children, the
// requirement a source must meet to see it, and the command it runs.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class CommandNode<S> {
    /** The literal word, or the argument's name. */
    public final String name;
    /** Null for a literal. */
    public final ArgumentType<?> type;
    public final Predicate<S> requirement;
    public final Command<S> command;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    /** Adds a child; a literal of the same name merges into the one already there. */
    public void addChild(CommandNode<S> child) {
        for (CommandNode<S> c : children) {
            if (c.type == null && child.type == null && c.name.equals(child.name)) {
                child.children.forEach(c::addChild);
                return;
            }
        }
        children.add(child);
    }
}
