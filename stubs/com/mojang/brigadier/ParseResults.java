// Stand-in for Brigadier ParseResults: a parsed command ready to run, or the error found while parsing.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.jetbrains.annotations.Nullable;

public class ParseResults<S> {
    @Nullable
    final CommandContext<S> context;
    @Nullable
    final Command<S> command;
    @Nullable
    final CommandSyntaxException error;

    ParseResults(@Nullable CommandContext<S> context, @Nullable Command<S> command, @Nullable CommandSyntaxException error) {
        this.context = context;
        this.command = command;
        this.error = error;
    }
}
