package dev.calrinia.tcg;

import dev.calrinia.tcg.network.DuelPackets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Does the host's part for a test class (each runs in its own JVM): loads the mod once, starts servers, joins players. */
public final class TestHost {
    static {
        // Runs once per JVM, when the class is first loaded. Each test class has its own JVM, so
        // the mod initializes exactly once per class.
        new CalriniaTcg().onInitialize();
    }

    private TestHost() {
    }

    /** A started server with the overworld and the duel dimension (made from the mod's data); stop it after the test. */
    public static MinecraftServer server() {
        // Every call builds a fresh server. The caller must stop it, or it carries over into the
        // next test in the JVM.
        var server = new MinecraftServer();
        server.start();
        return server;
    }

    public static ServerPlayer join(MinecraftServer server, String name) {
        var player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** A right click on the block with the main hand, as the host handles it. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos) {
        // Goes through the player's connection, so the click takes the same path as a real
        // client's.
        return player.getServer().getPlayerList().connection(player)
                .useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The last duel_view that reached the player, or null. */
    public static DuelPackets.Ui ui(ServerPlayer player) {
        // Scans newest first and skips packets that are not duel Responses. Returns null if no
        // Response was ever sent.
        for (int i = player.sent.size() - 1; i >= 0; i--)
            if (player.sent.get(i) instanceof DuelPackets.Response response) return DuelPackets.GSON.fromJson(response.json(), DuelPackets.Ui.class);
        return null;
    }
}
