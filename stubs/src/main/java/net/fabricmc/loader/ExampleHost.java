// Stand-in for the host (Fabric Loader and the Minecraft server): the example start, doing the host's part and no more.
package net.fabricmc.loader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Loads the mod named by fabric.mod.json, starts a server, lets one player join, runs some ticks and stops. */
public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        JsonObject mod;
        try (var in = ExampleHost.class.getResourceAsStream("/fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A missing "main" or "client" list throws here, while Fabric Loader allows either to be
        // absent.
        var entrypoints = mod.getAsJsonObject("entrypoints");
        for (var name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (var name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        var server = new MinecraftServer();
        server.start();
        var player = new ServerPlayer(server, server.overworld(), "Player");
        server.getPlayerList().placeNewPlayer(player);
        for (int tick = 0; tick < 100; tick++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
        System.out.println("Example host: " + player.getName().getString() + " played " + server.getTickCount() + " ticks");
        server.stop();
    }
}
