// Stand-in for the game server (brigadier): a node of the command tree, built with then, executes
// and requires.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    @SuppressWarnings("unchecked")
    private T getThis() {
        return (T) this;
    }

    /** Reads this node's own word, putting an argument's value into arguments; false if it does not match. */
    protected abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    /**
     * Follows the rest of the line down the children that the source may use. Returns the command
     * of the node where the line ends, or null when a word matches no child.
     */
    public Command<S> parseChildren(StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return null;
        for (ArgumentBuilder<S, ?> child : children) {
            int start = reader.getCursor();
            try {
                if (child.requirement.test(source) && child.parse(reader, arguments)) {
                    if (!reader.canRead()) return child.command;
                    if (reader.peek() == ' ') {
                        reader.skip();
                        return child.parseChildren(reader, source, arguments);
                    }
                }
            } catch (CommandSyntaxException e) {
                // not this child; try the next
            }
            reader.setCursor(start);
        }
        return null;
    }
}
