// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

/** Each type is its own key. */
public final class AttachmentType<A> {
    private final Supplier<A> initializer;

    AttachmentType(Supplier<A> initializer) {
        this.initializer = initializer;
    }

    public Supplier<A> initializer() {
        return initializer;
    }
}
