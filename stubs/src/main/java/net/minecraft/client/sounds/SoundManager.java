// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Keeps the sounds that play (silently); stopped tickable sounds leave on the next tick. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) { playing.add(sound); }

    public List<SoundInstance> playing() { return List.copyOf(playing); }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound) && !(sound instanceof TickableSoundInstance t && t.isStopped());
    }

    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) if (s instanceof TickableSoundInstance t && !t.isStopped()) t.tick();
        playing.removeIf(s -> s instanceof TickableSoundInstance t && t.isStopped());
    }
}
