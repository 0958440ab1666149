/*
 * Plays one charge sound per charging Blue-Eyes dragon on the client and keeps it at the dragon's
 * mouth. At the end of each client tick, register's listener first stops and drops finished
 * sounds, then starts a sound for any charging dragon not yet tracked. Sounds are tracked by
 * entity id.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.BlueEyesDragon;
import dev.calrinia.tcg.entity.BlueEyesSounds;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class BlueEyesChargeSound extends AbstractTickableSoundInstance {
    /**
     * Once a sound is stopped, its entry is removed, so the same dragon can start a fresh sound on
     * its next charge.
     */
    private static final Map<Integer, BlueEyesChargeSound> ACTIVE = new HashMap<>();
    private final BlueEyesDragon dragon;

    BlueEyesChargeSound(BlueEyesDragon dragon) {
        super(BlueEyesSounds.CHARGE, SoundSource.NEUTRAL, dragon.getRandom());
        this.dragon = dragon;
        this.volume = 1f;
        // Placing the sound at the mouth before it is played, or stopping it at once if the dragon
        // has already stopped charging.
        tick();
    }

    @Override
    public void tick() {
        if (dragon.isRemoved() || !dragon.isAlive() || !dragon.charging()) {
            stop();
            return;
        }
        Vec3 mouth = dragon.mouthPosition();
        x = mouth.x;
        y = mouth.y;
        z = mouth.z;
    }

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs before the null-level check, so leaving a world still stops sounds, since a
            // null level never equals the dragon's level.
            ACTIVE.values().removeIf(sound -> {
                if (client.level != sound.dragon.level() || sound.dragon.isRemoved() || !sound.dragon.charging()) sound.stop();
                return sound.isStopped();
            });
            if (client.level == null) return;
            for (Entity entity : client.level.entitiesForRendering()) {
                if (entity instanceof BlueEyesDragon dragon && dragon.charging()
                        && !ACTIVE.containsKey(entity.getId())) {
                    BlueEyesChargeSound sound = new BlueEyesChargeSound(dragon);
                    ACTIVE.put(entity.getId(), sound);
                    client.getSoundManager().play(sound);
                }
            }
        });
    }
}
