// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class ClientCommands {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommands() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** Made on first use, after the client entrypoint: the registration callback fills it. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            // Listeners get a null build context here, unlike Fabric.
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        }
        return dispatcher;
    }
}
