// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> FLUID_PICKUP = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent(16));
}
