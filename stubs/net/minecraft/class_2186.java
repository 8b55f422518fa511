// Stand-in for the game's class_2186: a players argument, a name or @s, @p or @a, resolved
// against the running server when the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class class_2186 implements ArgumentType<class_2186.Selector> {
    private class_2186() {}

    public static class_2186 method_9308() { return new class_2186(); }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name)
            throws CommandSyntaxException {
        Collection<class_3222> found = ctx.getArgument(name, Selector.class).find(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader);
        // Unlike the game, @r is rejected and no bracketed selector options are read.
        if (word.startsWith("@") && !List.of("@s", "@p", "@a").contains(word)) {
            reader.setCursor(start + 1);
            throw new CommandSyntaxException("Unknown selector type '" + word + "'", reader);
        }
        return new Selector(word);
    }

    /** What was typed: a player's name or a selector. */
    public record Selector(String text) {
        Collection<class_3222> find(class_2168 source) {
            List<class_3222> online = source.method_9211().method_3760().method_14571();
            List<class_3222> out = new ArrayList<>();
            switch (text) {
                case "@a" -> out.addAll(online);
                case "@s" -> { if (source.getPlayer() != null) out.add(source.getPlayer()); }
                // With no player source, @p here takes the first online player; the game takes the
                // one nearest the source's position.
                case "@p" -> {
                    if (source.getPlayer() != null) out.add(source.getPlayer());
                    else if (!online.isEmpty()) out.add(online.get(0));
                }
                default -> online.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(text)).forEach(out::add);
            }
            return out;
        }
    }
}
