// Stand-in for the game server (brigadier): a parsed command line; command is null when the line
// matched no complete command.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public record ParseResults<S>(CommandContext<S> context, StringReader reader, Command<S> command) {
    public CommandContext<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
}
