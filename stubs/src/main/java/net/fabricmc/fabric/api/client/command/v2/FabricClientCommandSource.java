// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
    /** Whether a person at the client runs the command. */
    default boolean attended() {
        return true;
    }
}
