// Stand-in for Brigadier: only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps literal commands; execute runs one by its name (no arguments). */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command);
    }

    /** Returns the command's result, or 0 if it is unknown, not allowed for the source, or has nothing to run. */
    public int execute(String input, S source) {
        var command = commands.get(input.strip());
        // Brigadier throws CommandSyntaxException here instead of returning 0.
        if (command == null || command.getCommand() == null || !command.getRequirement().test(source)) return 0;
        return command.getCommand().run(new CommandContext<>());
    }
}
