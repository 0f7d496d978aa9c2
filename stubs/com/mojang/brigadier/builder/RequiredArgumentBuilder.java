// Stand-in for the game server (brigadier): a node that reads a named argument value.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {

    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // Keeps only the bare value; Brigadier also records the argument's text range.
        arguments.put(name, type.parse(reader));
        return true;
    }
}
