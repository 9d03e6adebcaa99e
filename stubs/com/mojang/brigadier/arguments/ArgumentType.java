// Stand-in for Brigadier ArgumentType: parses one space-separated word of a command.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Takes one word, not Brigadier's StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
