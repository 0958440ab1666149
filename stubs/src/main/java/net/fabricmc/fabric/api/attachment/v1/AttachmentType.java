// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** persistenceCodec is null when not saved; copyOnDeath tells whether a respawned player keeps the value. */
public record AttachmentType<A>(Identifier identifier, Supplier<A> initializer, Codec<A> persistenceCodec, boolean copyOnDeath) {}
