// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.gamerules.GameRules;

/** A server dimension: ticking advances its time and ticks its entities, then drops the removed ones. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    /**
     * This is always 0 here, while the host gives the world seed.
     */
    @Override public long getSeed() { return 0; }
    public GameRules getGameRules() { return gameRules; }

    @Override
    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Nothing is sent and 0 is returned, unlike the host, which sends the particles to nearby
        // players and returns how many got them.
        return 0;
    }

    public void tick(BooleanSupplier haveTime) {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Adds the entity and fires ENTITY_LOAD. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean fresh = !entities.contains(entity);
        super.addFreshEntity(entity);
        if (fresh) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }
}
