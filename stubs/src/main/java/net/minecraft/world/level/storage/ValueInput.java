// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);
    Optional<String> getString(String key);
    String getStringOr(String key, String fallback);
    int getIntOr(String key, int fallback);
    float getFloatOr(String key, float fallback);
    boolean getBooleanOr(String key, boolean fallback);
}
