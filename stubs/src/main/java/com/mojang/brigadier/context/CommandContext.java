// Stand-in for Brigadier: only what the mod calls.
package com.mojang.brigadier.context;

/**
 * Empty here; Brigadier's context carries the source and arguments.
 */
public class CommandContext<S> {
}
