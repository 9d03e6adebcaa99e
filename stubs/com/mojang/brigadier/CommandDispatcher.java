// Stand-in for Brigadier CommandDispatcher: a tree of commands, parsed word by word and run.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    // Each word matches a literal child, else the first argument child that parses it.
    public ParseResults<S> parse(String command, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        String[] words = command.isEmpty() ? new String[0] : command.split(" ", -1);
        // In this stub each argument consumes exactly one space-separated word. In Brigadier the
        // argument type reads from the input itself, so a quoted or greedy string can span several
        // words.
        for (String word : words) {
            CommandNode<S> next = node.getChild(word);
            if (next != null && next.getType() != null) next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (child.getType() == null) continue;
                try {
                    arguments.put(child.getName(), child.getType().parse(word));
                    next = child;
                } catch (CommandSyntaxException e) {
                    argumentError = e;
                }
            }
            if (next == null) {
                return new ParseResults<>(null, null, argumentError != null ? argumentError : new CommandSyntaxException("Unknown command"));
            }
            node = next;
        }
        if (node.getCommand() == null) return new ParseResults<>(null, null, new CommandSyntaxException("Unknown or incomplete command"));
        return new ParseResults<>(new CommandContext<>(source, arguments), node.getCommand(), null);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error != null) throw parse.error;
        return parse.command.run(parse.context);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }
}
